/*
 * The logger is looked up again on every call. A logger set after this object is first used
 * therefore applies from the next line logged, and nothing here needs resetting.
 */
package com.draretra.lib.lua.utils

import com.draretra.lib.lua.core.EngineSDK
import com.draretra.lib.lua.log.ILogger

/** The engine's log, written through the ILogger that the EngineSDK builder set (android.util.Log before that). */
object Logger {
    private val defaultLogger = object : ILogger {}

    private val logger: ILogger
        get() = EngineSDK.obtainLogger() ?: defaultLogger

    fun d(tag: String, msg: String) {
        logger.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        logger.i(tag, msg)
    }

    fun w(tag: String, msg: String) {
        logger.w(tag, msg)
    }

    fun e(tag: String, msg: String) {
        logger.e(tag, msg)
    }

    /**
     * Logs the Throwable's own message as the text, which may be null.
     */
    fun e(tag: String, tr: Throwable) {
        logger.e(tag, tr.message, tr)
    }

    fun e(tag: String, msg: String?, tr: Throwable) {
        logger.e(tag, msg, tr)
    }
}
