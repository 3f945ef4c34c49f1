/*
 * Turns the push SDK's registration callback into the result of a suspended coroutine. onRegister
 * resumes the given continuation with a PushResult, and adds the register ID as token only when
 * the response code is 0. The other callbacks do nothing, so they never resume it.
 */
package com.draretra.lib.push.oppo

import com.draretra.lib.push.PushResult
import com.draretra.lib.push.core.LogUtils
import com.heytap.msp.push.callback.ICallBackResultService
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class OppoRegisterCallback(
  private val continuation: CancellableContinuation<PushResult>
) : ICallBackResultService {

  override fun onRegister(responseCode: Int, registerId: String?) {
    LogUtils.i("OppoPush", "request onRegister isActive = ${continuation.isActive}")
    // Once the continuation is cancelled or already completed, a late or repeated callback is
    // dropped here.
    if (continuation.isActive.not()) return
    if (responseCode == 0) {
      continuation.resume(PushResult(responseCode, token = registerId))
    } else {
      continuation.resume(PushResult(responseCode))
    }
  }

  override fun onUnRegister(responseCode: Int) {

  }

  override fun onGetPushStatus(responseCode: Int, status: Int) {

  }

  override fun onError(code: Int, message: String?) {

  }

  override fun onSetPushTime(responseCode: Int, pushTime: String?) {

  }

  override fun onGetNotificationStatus(responseCode: Int, status: Int) {

  }
}
