package com.draretra.lib.lua.bridge.module

/** Receives what the engine script reports through its report function. */
interface LuaReportHttpListener {
    /**
     * Gets the script's report calls and, through LuaModule's forwarder, LuaHttp's reports.
     */
    fun onExecute(result: Map<*, *>)
}
