/*
 * Installs the Lua globals the engine script calls. It records each name registered through
 * registerModule, so unregisterMethods can set them all back to nil. The http module gets a fixed
 * forwarder instead of a listener. A report listener registered later, or cleared on unregister,
 * is therefore what the forwarder reaches, without registering http again.
 */
package com.draretra.lib.lua.bridge

import cn.vimfung.luascriptcore.LuaContext
import cn.vimfung.luascriptcore.LuaMethodHandler
import cn.vimfung.luascriptcore.LuaValue
import com.draretra.lib.lua.bridge.module.LuaDataReportListener
import com.draretra.lib.lua.bridge.module.LuaGlobalErrorListener
import com.draretra.lib.lua.bridge.module.LuaHash
import com.draretra.lib.lua.bridge.module.LuaHttp
import com.draretra.lib.lua.bridge.module.LuaReportHttpListener
import org.json.JSONArray
import org.json.JSONObject

/**
 * The Lua globals the engine script uses: `config` (the engine config), `hash` (LuaHash), `http`
 * (LuaHttp), `report` and `data_report` (handed to the registered listeners).
 */
object LuaModule {
    /**
     * Names registered through registerModule; the "config" global is set directly, so it is not
     * recorded here and unregisterMethods leaves it in place.
     */
    private val registered = mutableSetOf<String>()

    @Volatile
    private var reportListener: LuaReportHttpListener? = null

    /**
     * Created once and handed to LuaHttp; each call reads the current reportListener, so nothing
     * is forwarded while it is null.
     */
    private val forwardReport = object : LuaReportHttpListener {
        override fun onExecute(result: Map<*, *>) {
            reportListener?.onExecute(result)
        }
    }

    fun init(context: LuaContext, transParamConfig: JSONObject?, globalErrorListener: LuaGlobalErrorListener?) {
        // With no config, the script still sees an empty table instead of nil.
        context.setGlobal("config", LuaValue(transParamConfig?.let { toMap(it) } ?: emptyMap<String, Any>()))
        registerModule(context, "hash", LuaHash())
        registerModule(context, "http", LuaHttp(forwardReport))
    }

    fun registerModule(context: LuaContext, module: String, clazz: LuaMethodHandler) {
        context.registerMethod(module, clazz)
        registered.add(module)
    }

    /**
     * The listener is stored for the http forwarder and is also bound directly to the "report"
     * global.
     */
    fun registerReportHttpModule(context: LuaContext, listenerLuaReport: LuaReportHttpListener) {
        reportListener = listenerLuaReport
        // The first Lua argument is converted to a map; with no arguments, the listener gets an
        // empty map. Returning null gives nil back to Lua.
        registerModule(context, "report", LuaMethodHandler { arguments ->
            listenerLuaReport.onExecute(arguments?.firstOrNull()?.toMap() ?: emptyMap<Any, Any>())
            null
        })
    }

    fun registerDataReportModule(context: LuaContext, dataReportListener: LuaDataReportListener) {
        registerModule(context, "data_report", LuaMethodHandler { arguments ->
            dataReportListener.onReport(arguments?.firstOrNull()?.toMap() ?: emptyMap<Any, Any>())
            null
        })
    }

    /**
     * Each recorded global is set to nil, then the record and the report listener are cleared, so
     * a later init starts fresh.
     */
    fun unregisterMethods(context: LuaContext) {
        registered.forEach { context.setGlobal(it, LuaValue(null)) }
        registered.clear()
        reportListener = null
    }

    /**
     * Nested objects are converted recursively, but an array becomes a list of its raw elements,
     * so an object inside an array stays a JSONObject. For example,
     * {"a":{"b":1},"c":[1,2],"d":null} becomes {a={b=1}, c=[1,2], d=null}.
     */
    private fun toMap(json: JSONObject): Map<String, Any?> {
        return json.keys().asSequence().associateWith { key ->
            when (val value = json.get(key)) {
                is JSONObject -> toMap(value)
                is JSONArray -> List(value.length()) { value.get(it) }
                // JSON null becomes a Kotlin null instead of the JSONObject.NULL marker.
                JSONObject.NULL -> null
                else -> value
            }
        }
    }
}
