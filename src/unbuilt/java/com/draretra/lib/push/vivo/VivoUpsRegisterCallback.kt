/*
 * Singleton registration callback that only logs the outcome, with the token when returnCode is 0.
 * It keeps no state and hands nothing back to callers.
 */
package com.draretra.lib.push.vivo

import com.draretra.lib.push.core.LogUtils
import com.vivo.push.ups.TokenResult
import com.vivo.push.ups.UPSRegisterCallback

internal object VivoUpsRegisterCallback : UPSRegisterCallback {

  override fun onResult(result: TokenResult) {
    if (result.returnCode == 0) {
      LogUtils.i("VivoPush", "统一推送联盟 注册成功 regID = ${result.token}")
    } else {
      LogUtils.i("VivoPush", "统一推送联盟 注册失败")
    }
  }
}
