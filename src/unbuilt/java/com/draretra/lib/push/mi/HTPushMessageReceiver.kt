/*
 * Receives callbacks from the Xiaomi push SDK and keeps the latest content, topic, alias, user
 * account, registration id and accept-time window in instance fields. Only two callbacks act
 * beyond this object. An arriving notification hands its extra map to PushManager as an online
 * message. A registration result is turned into a PushResult with channel 5 and passed to
 * PushManager.onTokenResult. Command results change fields only when the SDK reports result code
 * 0.
 */
package com.draretra.lib.push.mi

import android.content.Context
import android.text.TextUtils
import com.draretra.lib.push.PushManager
import com.draretra.lib.push.PushResult
import com.draretra.lib.push.core.LogUtils
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

class HTPushMessageReceiver : PushMessageReceiver() {
    private var mRegId: String? = null
    private val mResultCode: Long = -1
    private var mReason: String? = null
    private var mCommand: String? = null
    private var mMessage: String? = null
    private var mTopic: String? = null
    private var mAlias: String? = null
    private var mUserAccount: String? = null
    private var mStartTime: String? = null
    private var mEndTime: String? = null
    override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage) {
        mMessage = message.content
        // The when stops at the first non-empty value among topic, alias and user account. A
        // message that carries a topic therefore leaves mAlias and mUserAccount as they were.
        when {
            !TextUtils.isEmpty(message.topic) -> mTopic = message.topic
            !TextUtils.isEmpty(message.alias) -> mAlias = message.alias
            !TextUtils.isEmpty(message.userAccount) -> mUserAccount = message.userAccount
        }
    }

    /**
     * A clicked notification is recorded the same way as a pass-through message, and nothing is
     * forwarded.
     */
    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage) {
        mMessage = message.content
        when {
            !TextUtils.isEmpty(message.topic) -> mTopic = message.topic
            !TextUtils.isEmpty(message.alias) -> mAlias = message.alias
            !TextUtils.isEmpty(message.userAccount) -> mUserAccount = message.userAccount
        }
    }

    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage) {
        mMessage = message.content
        when {
            !TextUtils.isEmpty(message.topic) -> mTopic = message.topic
            !TextUtils.isEmpty(message.alias) -> mAlias = message.alias
            !TextUtils.isEmpty(message.userAccount) -> mUserAccount = message.userAccount
        }

        // Of the message callbacks, only arrival forwards anything: the message's extra map goes
        // to PushManager.
        PushManager.getInstance().notifyOnlineMessage(message.extra)
    }

    override fun onCommandResult(context: Context?, message: MiPushCommandMessage) {
        val command = message.command
        val arguments = message.commandArguments
        // Arguments are read by position behind size checks, so a null or short list gives null
        // instead of an index error. For example, a one-element list sets cmdArg1 and leaves
        // cmdArg2 null.
        val cmdArg1 = if (arguments != null && arguments.size > 0) arguments[0] else null
        val cmdArg2 = if (arguments != null && arguments.size > 1) arguments[1] else null
        // Commands not matched here have no effect. Each branch writes only when resultCode is 0,
        // so a failed command keeps the previous value.
        when {
            "register" == command -> {
                if (message.resultCode == 0L) {
                    mRegId = cmdArg1
                }
            }
            "set-alias" == command -> {
                if (message.resultCode == 0L) {
                    mAlias = cmdArg1
                }
            }
            "unset-alias" == command -> {
                if (message.resultCode == 0L) {
                    // On success, mAlias takes the command's first argument, the same as for
                    // set-alias.
                    mAlias = cmdArg1
                }
            }
            "subscribe-topic" == command -> {
                if (message.resultCode == 0L) {
                    mTopic = cmdArg1
                }
            }
            "unsubscibe-topic" == command -> {
                if (message.resultCode == 0L) {
                    mTopic = cmdArg1
                }
            }
            "accept-time" == command -> {
                // This command carries two arguments, stored as the start and end of the accept
                // window.
                if (message.resultCode == 0L) {
                    mStartTime = cmdArg1
                    mEndTime = cmdArg2
                }
            }
        }
    }

    /**
     * Only the register command is handled here. Every outcome of it produces exactly one
     * onTokenResult call, so PushManager always receives an answer.
     */
    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage) {
        val command = message.command
        val arguments = message.commandArguments
        val cmdArg1 = if (arguments != null && arguments.size > 0) arguments[0] else null
        val cmdArg2 = if (arguments != null && arguments.size > 1) arguments[1] else null
        if ("register" == command) {
            if (message.resultCode == 0L) {
                mRegId = cmdArg1
                // A code of 0 with an empty id is still reported as a failure, not as a token.
                if (!TextUtils.isEmpty(cmdArg1)) {
                    LogUtils.i(TAG,"onReceiveRegisterResult succ token:${mRegId}")
                    PushManager.getInstance().onTokenResult(PushResult(chanel = 5, token = mRegId))
                }else{
                    val reason = "code:${message.resultCode},message:${message.reason}"
                    LogUtils.w(TAG,"onReceiveRegisterResult failure reason:${reason}")
                    // Here resultCode is 0, so the failure result carries code 0 together with the
                    // SDK reason and no token.
                    PushManager.getInstance().onTokenResult(PushResult(message.resultCode.toInt() ,message.reason ,5, null))
                }
            } else {
                val reason = "code:${message.resultCode},message:${message.reason}"
                LogUtils.w(TAG,"onReceiveRegisterResult failure reason:${reason}")
                // The Long code is narrowed with toInt(); a value outside Int range would wrap.
                PushManager.getInstance().onTokenResult(PushResult(message.resultCode.toInt() ,message.reason ,5, null))
            }
        }
    }

    companion object {
        const val TAG = "HTPushMessageReceiver"
    }
}
