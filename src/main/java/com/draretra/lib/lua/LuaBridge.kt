/*
 * Owns one process-wide LuaContext and connects it to the app. init registers modules and method
 * callers, installs a Lua error handler and runs the first script. Later calls run methods or
 * scripts, register extra modules or read the Azure endpoint config, and each hands the same
 * context to the bridge helpers. The single LuaBridge comes from getInstance. The init flag stops
 * the setup from running again until onDestroy clears it.
 */
package com.draretra.lib.lua

import android.app.Application

import cn.vimfung.luascriptcore.LuaContext
import cn.vimfung.luascriptcore.LuaMethodHandler
import cn.vimfung.luascriptcore.LuaValue

import com.draretra.lib.lua.bridge.LuaCallMethod
import com.draretra.lib.lua.bridge.LuaModule
import com.draretra.lib.lua.bridge.LuaSafeExecutor
import com.draretra.lib.lua.bridge.module.LuaDataReportListener
import com.draretra.lib.lua.bridge.module.LuaGlobalErrorListener
import com.draretra.lib.lua.bridge.module.LuaReportHttpListener
import com.draretra.lib.lua.entity.TransAzureConfig
import com.draretra.lib.lua.utils.KVCacheModel
import com.draretra.lib.lua.utils.Logger

import org.json.JSONObject

// 此为lua的桥梁
//A module for Lua bridge
class LuaBridge private constructor(private var app: Application) {

    @Volatile
    private var init: Boolean = false

    companion object {
        @Volatile
        private var instance: LuaBridge? = null // LuaBridge 的本身实例

        fun getInstance(app: Application): LuaBridge {
            // The volatile read skips locking once the instance exists, and the second check
            // inside synchronized stops two threads from creating two bridges; the Application
            // passed on later calls is ignored.
            return instance ?: synchronized(this) {
                instance ?: LuaBridge(app).also {
                    instance = it
                }
            }
        }

        /**
         * Returns null until getInstance has run at least once.
         */
        fun obtainInstance(): LuaBridge? {
            return instance
        }
    }

    /**
     * Created on first access from init, a register call or an execute call; as a lazy val it is
     * never recreated, so onDestroy followed by init reuses the same context.
     */
    private val luaContext: LuaContext by lazy {
        // LuaContext 是核心，很重要，维持其单例
        LuaContext.create(app)
    }

    // 初始化，根据App端注册通信的入口
    fun init(
        transParamConfig: JSONObject?,
        scriptContent: String?,
        kvCacheModel: KVCacheModel?,
        globalErrorListener: LuaGlobalErrorListener?
    ) {
        Logger.i(
            "LuaBridge-",
            "LuaBridge#init() app:${app} transParamConfig:${transParamConfig}"
        )
        if (!init) {
            // 初始化安全执行器
            LuaSafeExecutor.initialize()

            // 注册底层模块和方法
            LuaModule.init(luaContext, transParamConfig, globalErrorListener)

            // 初始化方法调用
            LuaCallMethod.init(app, kvCacheModel, globalErrorListener)

            // 设置LuaContext级别的异常处理
            luaContext.onException { errorMsg ->
                Logger.w("LuaBridge-", "lua error:${errorMsg}")
                // With no listener, Lua errors are only logged.
                globalErrorListener?.onError(Throwable(errorMsg))
            }

            // 加载脚本
            if (scriptContent != null) {
                executeScript(scriptContent)
            }

            // Set last, so if any step above throws, a later init call repeats the whole setup.
            init = true
            Logger.i("LuaBridge-", "LuaBridge initialized with safe executor")
        }
    }

    // 注册方法或模块
    fun registerModule(module: String, clazz: LuaMethodHandler) {
        LuaModule.registerModule(luaContext, module, clazz)
    }

    fun registerReportHttpModule(listenerLuaReport: LuaReportHttpListener) {
        LuaModule.registerReportHttpModule(luaContext, listenerLuaReport)
    }

    fun registerDataReportModule(dataReportListener: LuaDataReportListener) {
        LuaModule.registerDataReportModule(luaContext, dataReportListener)
    }

    // 呼叫执行方法
    fun executeMethod(method: String, vararg args: Any): LuaValue? {
        // Delegates to LuaCallMethod, which init has set up with the app, cache model and error
        // listener.
        return LuaCallMethod.executeMethod(luaContext, method, *args)
    }

    // 执行脚本
    fun executeScript(script: String): LuaValue? {
        Logger.i("LuaBridge-", "LuaBridge#executeScript()")
        // init 分裂出来的脚本执行
        return LuaCallMethod.executeScript(luaContext, script)
    }

    fun onDestroy() {
        // Clearing the flag lets the next init register modules and methods again on the same
        // luaContext.
        init = false
        Logger.i("LuaBridge-", "LuaBridge#onDestroy() init = ${init}")
        LuaModule.unregisterMethods(luaContext)
        LuaSafeExecutor.destroy()
    }

    // 获取微软翻译的服务节点配置
    fun getConfigForAzure(): TransAzureConfig? {
        return LuaCallMethod.obtainAzureEndPoint(luaContext)
    }

    /**
     * 获取Lua上下文
     */
    fun obtainLuaContext(): LuaContext {
        return luaContext
    }

}
