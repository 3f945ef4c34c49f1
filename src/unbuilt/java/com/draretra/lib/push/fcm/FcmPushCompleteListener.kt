/*
 * Adapts a Google Play services Task to a suspended coroutine, resuming the continuation with a
 * PushResult on success and on failure, so the waiting caller is never left suspended.
 */
package com.draretra.lib.push.fcm

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.draretra.lib.push.PushResult
import com.draretra.lib.push.core.LogUtils
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class FcmPushCompleteListener<TResult>(private val continuation: CancellableContinuation<PushResult>) :
    OnCompleteListener<TResult> {
    override fun onComplete(task: Task<TResult>) {
        if (!task.isSuccessful) {
            LogUtils.e("FcmPush", task.exception)
            continuation.resume(PushResult(-1, task.exception?.message, 0, null))
            return
        }
        try {
            // The cast throws when the result isn't a String; the catch turns that into a -1
            // result. A null token becomes an empty string.
            val token = task.result as String?
            continuation.resume(PushResult(0, null, 0, token ?: ""))
        } catch (e: Exception) {
            LogUtils.e("FcmPush", e)
            continuation.resume(PushResult(-1, null, 0, null))
        }
    }
}
