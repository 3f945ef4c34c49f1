/*
 * Every level has a body, so an implementation overrides only the levels it wants to send
 * elsewhere.
 */
package com.draretra.lib.lua.log

import android.util.Log

/** The engine's log; by default android.util.Log. */
interface ILogger {
    /**
     * Accepts a null tag, and logs a null message as an empty string.
     */
    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg ?: "")
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun e(tag: String, msg: String?, tr: Throwable) {
        Log.e(tag, msg, tr)
    }
}
