/*
 * Describes the app and device data the engine puts into its config. Network, operator and OS type
 * have defaults that read from the given Context. Name, version, build, user id and channel must
 * come from the implementation.
 */
package com.draretra.lib.lua.core

import android.content.Context
import android.telephony.TelephonyManager
import com.draretra.lib.lua.utils.LuaNetworkUtils

/** What the engine tells the backend about the app and the device. */
interface AppInfoHandler {
    fun obtainNetwork(context: Context?): String {
        // A null context gives "UNKNOWN" instead of asking LuaNetworkUtils.
        return context?.let { LuaNetworkUtils.obtainNetworkType(it) } ?: "UNKNOWN"
    }

    fun obtainOperatorName(context: Context?): String {
        // A null context or a missing telephony service gives an empty string.
        return (context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""
    }

    /** 1 for Android. */
    fun obtainOsType(): Int {
        return 1
    }

    fun obtainAppName(): String
    fun obtainAppVersion(): String
    fun obtainBuild(): String
    fun obtainUserId(): Int
    fun obtainChannel(): String?
}
