/*
 * Finds the language of translateStr by translating it from "auto" to "en" and reading
 * srcLanguage. A null response, a null language or any exception gives "auto".
 */
package com.draretra.lib.lua.core

import android.util.Log
import com.draretra.lib.lua.TranslateHandler

/**
 * 获取待翻译文本语言类型
 */
private fun obtainLanguageTypeLambda(translateHandler: TranslateHandler, translateStr: String): String {
    return try {
        val response = translateHandler.doTranslate(translateStr, "auto", "en", -1)
        Log.i("LuaLanguageUtils", "obtainLanguageType() response:$response")
        if (response == null) {
            "auto"
        } else {
            response.srcLanguage ?: "auto"
        }
    } catch (e: Exception) {
        Log.e("LuaLanguageUtils", "", e)
        "auto"
    }
}
