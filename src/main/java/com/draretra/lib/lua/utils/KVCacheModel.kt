package com.draretra.lib.lua.utils

import com.tencent.mmkv.MMKV

/** The engine's result cache on an MMKV store. */
class KVCacheModel(private val store: MMKV) {
    fun encode(key: String, value: String) {
        store.encode(key, value)
    }

    fun decodeString(key: String, defaultValue: String): String {
        // Falls back to defaultValue also when the store hands back null.
        return store.decodeString(key, defaultValue) ?: defaultValue
    }
}
