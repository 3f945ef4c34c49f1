/*
 * Shared setup for the Lua engine tests. A builder supplies a fixed environment, fixed app info
 * and a track listener. start() tears down any running bridge, clears the recorded tracks and runs
 * initSDK with that builder, then returns the bridge singleton.
 */
package com.draretra.lib.lua

import android.app.Application
import backend.TranslationBackend
import com.draretra.lib.lua.core.AppInfoHandler
import com.draretra.lib.lua.core.EngineSDK
import com.draretra.lib.lua.core.EnvHandler
import com.draretra.lib.lua.core.ServiceTrackListener
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment

/** Starts the engine against the backend stand-in, as the translation plugin does. */
object EngineTestSupport {
    /**
     * Started lazily on first access, then reused by later calls.
     */
    val backend: TranslationBackend by lazy { TranslationBackend.start() }
    /**
     * Collects every payload passed to onTrack; start() empties it so each test sees only its own.
     */
    val tracks = mutableListOf<JSONObject>()

    /**
     * Tests pass another endPoint to send the engine somewhere it cannot reach.
     */
    fun builder(endPoint: String = backend.url()): EngineSDK.Builder = EngineSDK.Builder()
        .setEnvHandler(object : EnvHandler {
            override fun obtainEndPoint() = endPoint
            override fun obtainPublicKey() = "pub"
        })
        .setAppInfoHandler(object : AppInfoHandler {
            override fun obtainAppName() = "test"
            override fun obtainAppVersion() = "1.0"
            override fun obtainBuild() = "1"
            override fun obtainUserId() = 7
            override fun obtainChannel(): String? = null
        })
        .setServiceTrackListener(object : ServiceTrackListener {
            override fun onTrack(data: JSONObject) {
                tracks.add(data)
            }
        })

    /** A fresh engine on the backend stand-in. */
    fun start(): LuaBridge {
        LuaBridge.obtainInstance()?.onDestroy()
        tracks.clear()
        EngineSDK.initSDK(RuntimeEnvironment.getApplication() as Application, builder())
        // Throws if initSDK left no instance behind.
        return LuaBridge.obtainInstance()!!
    }
}
