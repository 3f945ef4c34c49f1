package com.draretra.lib.lua.log

import com.draretra.lib.lua.utils.Logger

/** Log calls of the library code, written through the engine's ILogger. */
object LogUtils {
    /**
     * Each call goes to Logger, so the engine's ILogger receives it as well.
     */
    fun d(tag: String, msg: String) {
        Logger.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        Logger.i(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Logger.e(tag, msg)
    }
}
