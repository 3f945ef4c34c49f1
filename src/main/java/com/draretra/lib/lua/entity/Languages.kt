/*
 * Maps each language to the code toString returns, so JAPANESE prints "ja".
 */
package com.draretra.lib.lua.entity

enum class Languages(private val code: String) {
    AUTO_DETECT("auto"),
    CHINESE_SIMPLIFIED("zh-CN"),
    JAPANESE("ja"),
    KOREAN("ko");

    override fun toString(): String {
        return code
    }
}
