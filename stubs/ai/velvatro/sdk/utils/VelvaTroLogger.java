// Stand-in for the VelvaTro SDK's logger: android.util.Log while the SDK's logger is enabled.
package ai.velvatro.sdk.utils;

import android.util.Log;

import ai.velvatro.sdk.VelvaTro;

public final class VelvaTroLogger {
    private static final String TAG = "VelvaTro";

    private VelvaTroLogger() {
    }

    public static void i(String msg) {
        if (VelvaTro.loggerEnabled) Log.i(TAG, msg);
    }

    public static void w(String msg) {
        if (VelvaTro.loggerEnabled) Log.w(TAG, msg);
    }
}
