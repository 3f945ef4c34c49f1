package com.draretra.lib.lua.bridge.module

/** Receives the data the engine script reports through its data_report function. */
interface LuaDataReportListener {
    /**
     * Receives an empty map when the script calls data_report with no argument.
     */
    fun onReport(data: Map<*, *>)
}
