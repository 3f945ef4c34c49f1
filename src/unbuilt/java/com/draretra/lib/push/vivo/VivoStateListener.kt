/*
 * Resumes the given continuation with the outcome of turning push on. State 0 gives a PushResult
 * with code 0 and the client's current regId as token. Any other state becomes the result code,
 * with no token.
 */
package com.draretra.lib.push.vivo

import android.content.Context
import com.draretra.lib.push.PushResult
import com.draretra.lib.push.core.LogUtils
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class VivoStateListener(
  private val context: Context,
  private val continuation: CancellableContinuation<PushResult>
) : IPushActionListener {

  override fun onStateChanged(state: Int) {
    if (state == 0) {
      val regID: String? = PushClient.getInstance(context).regId
      LogUtils.i("VivoPush", "request turnOnPushSuccess token:$regID")
      continuation.resume(PushResult(0, token = regID))
    } else {
      LogUtils.i("VivoPush", "request turnOnPushFailure")
      continuation.resume(PushResult(state))
    }
  }
}
