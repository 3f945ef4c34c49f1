/*
 * Static entry points that hand all push work to the PushManager singleton and, when modules are
 * not yet set up, to RouterManager. Registration stores the callback, then either calls
 * onModuleConfig and requests a token at once, or defers both until RouterManager.init finishes.
 * Whether modules are set up is held by PushManager and checked on each register or waitPushInit
 * call.
 */
package com.draretra.lib.push

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.annotation.MainThread
import com.draretra.lib.push.core.ILog
import com.draretra.lib.push.core.LogUtils
import com.draretra.lib.push.core.RouterManager

/**
 * 入口
 *
 * 注册流程
 * 1. 对传入的回调接口对象进行存储
 * 2. 判断 [PushManager.moduleInited] 是否为 true
 *    - true
 *      1. 直接调用 [IPushCallback.onModuleConfig]
 *      2. 调用 [PushManager.request] 直接发起注册
 *    - false
 *      1. 调用 [RouterManager.init] 进行模块化信息的读取，完成后继续注册
 */
class PushKit {
    companion object {
        const val TAG = "PushKit"

        /**
         * 注册
         *
         * @param application
         * @param areaCode
         * @param callback
         */
        @MainThread
        fun register(application: Application, areaCode: String?, callback: IPushCallback) {
            // The callback is stored before either branch, so it is already set when the request
            // runs, now or after init.
            PushManager.getInstance().setPushCallback(callback)
            if (PushManager.getInstance().moduleInited()) {
                LogUtils.i(TAG, "register request when module inited")
                callback.onModuleConfig()
                PushManager.getInstance().request(application.applicationContext, areaCode)
            } else {
                LogUtils.i(TAG, "register init module")
                RouterManager.getInstance()
                    .init(application) {
                        callback.onModuleConfig()
                        PushManager.getInstance().request(application.applicationContext, areaCode)
                    }
            }
        }

        fun unRegister(context: Context) {
            PushManager.getInstance().unRegister(context)
            // Unregistration runs first, so the callback is still set while PushManager.unRegister
            // runs; only then is it dropped.
            PushManager.getInstance().setPushCallback(null)
        }

        /**
         * 设置日志接口
         *
         * @param logger
         */
        fun setLogger(logger: ILog) {
            LogUtils.setLogger(logger)
        }

        fun inflatePushDataFromBundle(type: Byte, bundle: Bundle?): Map<String, String> {
            // A null bundle is passed on unchanged to PushManager.
            return PushManager.getInstance().inflatePushDataFromBundle(type, bundle)
        }

        @MainThread
        fun waitPushInit(application: Application, callback: IPushCallback) {
            if (PushManager.getInstance().moduleInited()) {
                LogUtils.i(TAG, "waitPushInit request when module inited")
                callback.onModuleConfig()
            } else {
                RouterManager.getInstance().init(application) {
                    callback.onModuleConfig()
                }
            }
        }

        fun setAutoInitEnable(enable: Boolean) {
            PushManager.getInstance().setAutoInitEnable(enable)
        }

        fun getSp(context: Context): SharedPreferences {
            return PushManager.getInstance().initSp(context)
        }

        fun clearSp(context: Context) {
            PushManager.getInstance().clearSpCache(context)
        }
    }
}
