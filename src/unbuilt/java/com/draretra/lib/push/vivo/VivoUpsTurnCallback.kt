/*
 * Singleton initialisation callback that only logs whether returnCode was 0. It keeps and returns
 * nothing.
 */
package com.draretra.lib.push.vivo

import com.draretra.lib.push.core.LogUtils
import com.vivo.push.ups.CodeResult
import com.vivo.push.ups.UPSTurnCallback

internal object VivoUpsTurnCallback : UPSTurnCallback {

  override fun onResult(result: CodeResult) {
    if (result.returnCode == 0) {
      LogUtils.i("VivoPush", "统一推送联盟 初始化成功")
    } else {
      LogUtils.i("VivoPush", "统一推送联盟 初始化失败")
    }
  }
}
