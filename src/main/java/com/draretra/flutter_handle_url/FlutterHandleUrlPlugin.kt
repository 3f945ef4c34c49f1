/*
 * Sends the URL of the launching intent, and of every later intent, to Dart as "openUrl" calls on
 * the "flutter_handle_url" channel, and answers "getPlatformVersion". The channel exists from
 * engine attach to engine detach. The activity binding is kept from activity attach to detach, and
 * the new-intent listener is added and removed with it. Every send goes through channel?, so
 * nothing is sent while the channel is null.
 */
package com.draretra.flutter_handle_url

import android.content.Intent
import android.os.Build
import android.util.Log

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class FlutterHandleUrlPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware,
    PluginRegistry.NewIntentListener {

    /**
     * Kept only while attached to an activity, so that the listener is removed from the same
     * binding it was added to.
     */
    private var activityBinding: ActivityPluginBinding? = null

    var channel: MethodChannel? = null

    override fun onDetachedFromActivityForConfigChanges() {
        activityBinding?.removeOnNewIntentListener(this)
        activityBinding = null
    }

    /**
     * After a configuration change only the listener is added again; the launching intent's URL is
     * not resent.
     */
    override fun onReattachedToActivityForConfigChanges(activityBinding: ActivityPluginBinding) {

        this.activityBinding = activityBinding
        activityBinding.addOnNewIntentListener(this)

    }

    override fun onDetachedFromActivity() {
        activityBinding?.removeOnNewIntentListener(this)
        activityBinding = null
    }

    @Synchronized
    override fun onAttachedToActivity(activityBinding: ActivityPluginBinding) {

        this.activityBinding = activityBinding
        if (activityBinding.activity.intent != null) {

            // dataString is null for an intent without data, and Dart then receives null as the
            // argument.
            channel?.invokeMethod("openUrl", activityBinding.activity.intent?.dataString)

        }

        activityBinding.addOnNewIntentListener(this)
    }


    override fun onNewIntent(intent: Intent): Boolean {
        channel?.invokeMethod("openUrl", intent.dataString)
        // Returning true marks every new intent as handled here, whether or not it carried a URL.
        return true
    }


    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_handle_url")
        Log.d("flutter", "注册channel1")
        channel?.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android " + Build.VERSION.RELEASE)
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("flutter", "onDetachedFromEngine1")
        channel?.setMethodCallHandler(null)
        channel = null
    }
}
