/*
 * Holds the nine values of one call record and turns them into a flat JSON object with snake_case
 * keys.
 */
package com.draretra.lib.lua.utils

import org.json.JSONObject

/** The track of one service call. */
class TrackBuilder(
    private val engineName: String,
    private val engine: String,
    private val serviceName: String,
    private val serviceChargeType: String,
    private val serviceScenario: String,
    private val duration: Int,
    private val textLength: Int,
    private val isSucceed: Boolean,
    private val errorCode: Int
) {
    /**
     * Builds a new JSONObject on each call. For example, duration 1200 and isSucceed false become
     * "duration":1200 and "is_succeed":false.
     */
    fun toJSON(): JSONObject {
        return JSONObject()
            .put("engine_name", engineName)
            .put("engine", engine)
            .put("service_name", serviceName)
            .put("service_charge_type", serviceChargeType)
            .put("service_scenario", serviceScenario)
            .put("duration", duration)
            .put("text_length", textLength)
            .put("is_succeed", isSucceed)
            .put("error_code", errorCode)
    }
}
