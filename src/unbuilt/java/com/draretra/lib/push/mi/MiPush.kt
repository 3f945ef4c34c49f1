/*
 * Registers with the Xiaomi push SDK on MIUI devices and suspends request until a token is
 * available. The token arrives through onTokenResult and is cached in pushResult. If a token is
 * already cached, request resumes at once. Otherwise request creates a lazy waitTask that
 * onTokenResult starts to resume the caller. When no task is waiting, a new or changed token goes
 * to pluginCallback.onNewToken instead, and unRegister clears the cache so a later request waits
 * again.
 */
package com.draretra.lib.push.mi

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.draretra.lib.push.IPush
import com.draretra.lib.push.PushManager
import com.draretra.lib.push.PushResult
import com.draretra.lib.push.core.LogUtils
import com.draretra.lib.push.core.RomUtil
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushMessage
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class MiPush : IPush(TYPE) {
    companion object {
        const val TAG = "MiPush"
        const val TYPE = 5
    }

    var pushResult:PushResult? = null
    var waitTask: Job? = null
    override fun guessConditional(context: Context, areaCode: String?): Boolean {
        return RomUtil.isMiui()
    }

    override suspend fun request(context: Context) = suspendCancellableCoroutine<PushResult> { continuation->

        val config = PushManager.getInstance().getPushConfig("xiaomi")
        // Registration is sent on every call, before the cache is checked. APP_ID and APP_KEY come
        // from the xiaomi config and are null if that entry is missing.
        MiPushClient.registerPush(context, config?.optString("APP_ID"), config?.optString("APP_KEY"))

        if(this.pushResult != null){
            LogUtils.i(TAG,"request resume result direct")
            continuation.resume(pushResult!!)
            return@suspendCancellableCoroutine
        }

        // Started from onTokenResult once the token has arrived
        this.waitTask = GlobalScope.launch(
            context = Dispatchers.Unconfined,
            start = CoroutineStart.LAZY
        ) {
            LogUtils.i(TAG,"request task start:${pushResult?.token}")
            // The cache is checked again because the task can be started from either onTokenResult
            // or the re-check below. Dispatchers.Unconfined runs it in whichever thread starts it.
            if(this@MiPush.pushResult != null){
                continuation.resume(pushResult!!)
            }
            // Once waitTask is cleared, later tokens go to pluginCallback instead of a
            // continuation.
            this@MiPush.waitTask = null
        }
        // A token that arrived while the task was being made starts it here.
        if (this.pushResult != null) {
            this.waitTask?.start()
        }
    }

    override fun unRegister(context: Context) {
        pushResult = null
        MiPushClient.unregisterPush(context)
    }

    override fun onTokenResult(result: PushResult) {
        LogUtils.i(TAG,"onTokenResult result:${result.token}")
        // A repeat of the cached token is ignored, while a different token replaces the cache. For
        // example, a second call with the same token changes nothing.
        if(this.pushResult == null || !TextUtils.equals(this.pushResult?.token,result.token)){
            this.pushResult = result
            // Job.start() returns a non-null Boolean, so the elvis branch runs only when waitTask
            // is null, meaning no request is waiting.
            this.waitTask?.start()?:pluginCallback?.onNewToken(pushResult!!)
        }
    }
    override fun inflatePushDataFromBundle(bundle: Bundle?): Map<String, String> {
        // Returns the extra map of the MiPushMessage stored under key_message. A null bundle or a
        // missing entry yields an empty map.
        return bundle?.getSerializable("key_message")?.let { (it as MiPushMessage).extra }?: mutableMapOf()
    }
}
