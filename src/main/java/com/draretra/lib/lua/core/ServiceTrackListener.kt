package com.draretra.lib.lua.core

import org.json.JSONObject

/** Receives the track of each service call. */
interface ServiceTrackListener {
    fun onTrack(data: JSONObject)
}
