package ai.velvatro.flutter_velvatro_attribution

import android.util.Log

/** The plugin's own log: written to android.util.Log only while enabled. */
object FlutterVelvatroLogger {
  private const val TAG = "FlutterVelvatro"
  private var logEnabled = false

  /**
   * Off by default, so nothing passed to e reaches logcat until a caller turns logging on.
   */
  fun setLogEnabled(enabled: Boolean) {
    logEnabled = enabled
  }

  fun e(msg: String) {
    if (logEnabled) Log.e(TAG, msg)
  }
}
