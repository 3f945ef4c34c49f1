package com.draretra.lib.push

import android.content.Context
import android.os.Bundle

/**
 * 基础抽象推送工具类
 *
 * @property type 推送的平台标志
 * @property priority 推送的优先级
 */
abstract class IPush(
    val type: Byte,
    val priority: Int = 0
) {

    /**
     * 设备监测
     *
     * @param context
     * @param areaCode
     * @return 设备是否支持该推送
     */
    abstract fun guessConditional(context: Context, areaCode: String): Boolean

    /**
     * 发起推送注册请求
     *
     * @param context
     * @return 推送的最终结果
     */
    abstract suspend fun request(context: Context): PushResult

    /**
     * 解析 Bundle 为 Map
     *
     * @param bundle
     * @return
     */
    abstract fun inflatePushDataFromBundle(bundle: Bundle): Map<String, String>

    /**
     * 取消推送
     *
     * @param context
     */
    open fun unRegister(context: Context) {}

    open fun setAutoInitEnable(enable: Boolean){}

    var pluginCallback: IPluginCallback? = null

    /**
     * Forwards the result to pluginCallback and does nothing while it is null. Overrides must call
     * super to keep the forwarding.
     */
    open fun onTokenResult(result: PushResult) {
        pluginCallback?.onNewToken(result)
    }

    override fun hashCode(): Int {
        return type.hashCode()
    }

    /**
     * Two instances are equal when their platform type bytes match. Priority and pluginCallback
     * are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is IPush) {
            return false
        }
        return type == other.type
    }
}
