/*
 * Sorts the device's active connection into one small integer code. Wi-Fi is checked first. For
 * other connections, only mobile ones are classed further, by their radio subtype. No connection,
 * an unconnected network, or a non-mobile, non-Wi-Fi network all give -1.
 */
package com.draretra.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    /** 0 2G, 1 3G, 2 4G, 3 Wi-Fi, 4 5G, -1 unknown or none. */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        // Both a missing ConnectivityManager and no active network end in the -1 below.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 3;
        }
        // Any other transport, such as Ethernet or Bluetooth, is not classed and gives -1.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return -1;
        }
        // The codes follow no speed order: LTE gives 2 and NR gives 4, so callers must compare
        // codes for equality rather than by size.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 0;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 1;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 2;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            // Subtypes not listed here, including NETWORK_TYPE_UNKNOWN, give -1, the same as
            // having no connection.
            default:
                return -1;
        }
    }
}
