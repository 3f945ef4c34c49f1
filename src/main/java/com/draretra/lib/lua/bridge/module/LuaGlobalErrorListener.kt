package com.draretra.lib.lua.bridge.module

/** Told of every error of the engine script and of its calls. */
interface LuaGlobalErrorListener {
    /**
     * EngineSDK's listener logs each error.
     */
    fun onError(throwable: Throwable)
}
