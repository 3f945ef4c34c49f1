/*
 * Converts the integer from NetworkUtils.getNetworkType into a label: 0 to 4 become 2G, 3G, 4G,
 * WIFI and 5G, and any other value becomes UNKNOWN.
 */
package com.draretra.lib.lua.utils

import android.content.Context
import com.draretra.base.util.NetworkUtils

/**
 *    宿主网络类型
 */
object LuaNetworkUtils {
    /**
     * 网络类型 2G->0  3G->1 4G->2 wifi->3 5G->4
     */
    fun obtainNetworkType(context: Context):String{
        return when(NetworkUtils.getNetworkType(context)){
            0-> "2G"
            1-> "3G"
            2-> "4G"
            3-> "WIFI"
            4-> "5G"
            else -> "UNKNOWN"
        }
    }
}
