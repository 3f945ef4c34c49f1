/*
 * Starts the translation engine. initSDK keeps the Builder, picks a cache folder and initialises
 * MMKV. It then fetches the Lua script synchronously from the endpoint, and starts LuaBridge with
 * a JSON config, an MMKV-backed cache and a logging error listener. The report listener is
 * registered after the bridge is started. The getters read the stored Builder, so they return null
 * before initSDK; they also return the Builder's values after a failed script load, because the
 * Builder is stored first.
 */
package com.draretra.lib.lua.core

import android.app.Application
import com.draretra.lib.lua.LuaBridge
import com.draretra.lib.lua.bridge.module.LuaGlobalErrorListener
import com.draretra.lib.lua.bridge.module.LuaReportHttpListener
import com.draretra.lib.lua.consts.TransLuaConst
import com.draretra.lib.lua.log.ILogger
import com.draretra.lib.lua.net.LuaFetcher
import com.draretra.lib.lua.utils.KVCacheModel
import com.draretra.lib.lua.utils.Logger
import com.tencent.mmkv.MMKV
import java.io.File
import org.json.JSONObject

/**
 * Starts the translation engine: fetches its Lua script from the backend and hands it to LuaBridge.
 */
object EngineSDK {
    private const val TAG = "EngineSDK"
    /**
     * 10,000 ms, passed to LuaFetcher for the script request.
     */
    private const val SCRIPT_TIMEOUT: Long = 1000 * 10

    /**
     * Every setting is optional, but without an EnvHandler there is no endpoint, and initSDK stops
     * before starting the engine.
     */
    class Builder {
        internal var envHandler: EnvHandler? = null
        internal var logger: ILogger? = null
        internal var appInfoHandler: AppInfoHandler? = null
        internal var reportHttpListener: LuaReportHttpListener? = null
        internal var serviceTrackListener: ServiceTrackListener? = null
        internal var debugMode = false
        internal var msSpeechLogPath: String? = null

        fun setEnvHandler(handler: EnvHandler): Builder {
            envHandler = handler
            return this
        }

        fun setLogger(logger: ILogger): Builder {
            this.logger = logger
            return this
        }

        fun setAppInfoHandler(handler: AppInfoHandler): Builder {
            appInfoHandler = handler
            return this
        }

        fun setLuaReportHttpListener(listener: LuaReportHttpListener): Builder {
            reportHttpListener = listener
            return this
        }

        fun setServiceTrackListener(listener: ServiceTrackListener): Builder {
            serviceTrackListener = listener
            return this
        }

        fun setDebugMode(debug: Boolean): Builder {
            debugMode = debug
            return this
        }

        fun setMsSpeechLogPath(path: String): Builder {
            msSpeechLogPath = path
            return this
        }
    }

    private var builder: Builder? = null
    private var cacheDir: File? = null

    /**
     * Loads "<endpoint>/engine.lua" and starts LuaBridge with it; a backend that cannot be reached is
     * logged and leaves the engine unstarted.
     */
    fun initSDK(application: Application, builder: Builder) {
        this.builder = builder
        // When external storage is unavailable, the folder falls back to "trans" under the
        // internal files directory, and is created there.
        cacheDir = application.getExternalFilesDir(TransLuaConst.DEFAULT_TRANS_ROOT_DIR)
            ?: File(application.filesDir, TransLuaConst.DEFAULT_TRANS_ROOT_DIR).apply { mkdirs() }
        // MMKV must be initialised before mmkvWithID is called below.
        MMKV.initialize(application)
        val endPoint = builder.envHandler?.obtainEndPoint()
        // A null endpoint skips the request, and the code below then logs and returns.
        val response = endPoint?.let { LuaFetcher.get("$it/engine.lua", null, true, SCRIPT_TIMEOUT) }
        // use closes the response in every case; a response that is not successful gives a null
        // script.
        val script = response?.use { if (it.isSuccessful) it.body?.string() else null }
        // A null script and an empty script both abort, with no exception raised.
        if (script.isNullOrEmpty()) {
            // The code is shown as null when no request was made.
            Logger.e(TAG, "initSDK: engine script not loaded from $endPoint (code ${response?.code})")
            return
        }
        val bridge = LuaBridge.getInstance(application)
        bridge.init(createConfig(application, builder, endPoint), script,
            KVCacheModel(MMKV.mmkvWithID("lua_cache")), object : LuaGlobalErrorListener {
                override fun onError(throwable: Throwable) {
                    Logger.e(TAG, "lua error", throwable)
                }
            })
        // Registered only after init, so it goes to a bridge that is already running.
        builder.reportHttpListener?.let { bridge.registerReportHttpModule(it) }
    }

    /**
     * For example, it produces {"endpoint":"<url>","debug":false,"app_name":…,"os_type":1}; the
     * app fields are left out entirely when there is no AppInfoHandler.
     */
    private fun createConfig(application: Application, builder: Builder, endPoint: String): JSONObject {
        val config = JSONObject().put("endpoint", endPoint).put("debug", builder.debugMode)
        builder.appInfoHandler?.let {
            config.put("app_name", it.obtainAppName())
                .put("app_version", it.obtainAppVersion())
                .put("build", it.obtainBuild())
                .put("user_id", it.obtainUserId())
                .put("channel", it.obtainChannel() ?: "")
                .put("network", it.obtainNetwork(application))
                .put("operator", it.obtainOperatorName(application))
                .put("os_type", it.obtainOsType())
        }
        return config
    }

    fun obtainCacheDir(): File? {
        return cacheDir
    }

    fun obtainEnvHandler(): EnvHandler? {
        return builder?.envHandler
    }

    fun obtainServiceTrackListener(): ServiceTrackListener? {
        return builder?.serviceTrackListener
    }

    fun obtainMsSpeechLogPath(): String? {
        return builder?.msSpeechLogPath
    }

    internal fun obtainLogger(): ILogger? {
        return builder?.logger
    }
}
