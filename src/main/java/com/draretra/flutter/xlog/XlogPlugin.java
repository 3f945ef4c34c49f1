/*
 * Flutter plugin that exposes XLogUtil to Dart over a method channel. On attach it initializes
 * logging with the application context, writes a banner of app and device details, and registers
 * itself as the channel handler; incoming calls are dispatched by method name to logging at info,
 * warn and error levels, flushing, log directory lookup and AES helpers. On detach it unregisters
 * the handler and closes the log appender.
 */
package com.draretra.flutter.xlog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

public class XlogPlugin implements FlutterPlugin, MethodCallHandler {
    private MethodChannel channel;
    private Context mContext;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // Kept for logMainInfo and for answering logDirectory requests.
        mContext = flutterPluginBinding.getApplicationContext();
        XLogUtil.initXLog(mContext);
        // Runs after initialization; if init was skipped, as on x86 devices, XLogUtil drops these
        // banner lines.
        logMainInfo();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.draretra.flutter.xlog");
        channel.setMethodCallHandler(this);
    }

    private void logMainInfo() {
        String appVersion = "null";
        int appBuildVersion = 0;
        String systemVersion = "null";
        String brandName = "null";
        String modelName = "null";
        String manufacturer = "null";
        PackageManager packageManager = mContext.getPackageManager();
        // The Build fields are read after getPackageInfo, so if the package lookup throws, the
        // device fields also stay "null".
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            appBuildVersion = packageInfo.versionCode;
            appVersion = packageInfo.versionName;
            brandName = Build.BRAND;
            modelName = Build.MODEL;
            manufacturer = Build.MANUFACTURER;
            systemVersion = Build.VERSION.RELEASE;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        XLogUtil.i("【main】", "=============================================================");
        XLogUtil.i("【main】",
                "appVersion:" + appVersion +
                        "  appBuildVersion:" + appBuildVersion +
                        "  systemVersion:" + systemVersion +
                        "  brandName:" + brandName +
                        "  modelName:" + modelName +
                        "  MANUFACTURER:" + manufacturer);
        XLogUtil.i("【main】", "=============================================================");
        // Flushed right away so the banner reaches the log file without waiting for later output.
        XLogUtil.flush();
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        String method = call.method;
        if ("i".equals(method)) {
            // The tag must be a String, while content may be any non-null value because it is
            // converted with toString.
            XLogUtil.i((String) call.argument("tag"), call.argument("content").toString());
            result.success(true);
        } else if ("w".equals(method)) {
            XLogUtil.w((String) call.argument("tag"), call.argument("content").toString());
            result.success(true);
        } else if ("e".equals(method)) {
            XLogUtil.e((String) call.argument("tag"), call.argument("content").toString());
            result.success(true);
        } else if ("flush".equals(method)) {
            boolean sync = false;
            // isSync is optional; without it an asynchronous flush is done.
            if (call.hasArgument("isSync")) {
                sync = (boolean) call.argument("isSync");
            }
            if (sync) {
                XLogUtil.flushSync();
            } else {
                XLogUtil.flush();
            }
            result.success(true);
        } else if ("logDirectory".equals(method)) {
            // Dart receives an empty string rather than an error when no context is stored.
            if (mContext != null) {
                result.success(XLogUtil.allLogDir(mContext));
            } else {
                result.success("");
            }
        } else if ("aes128ecbEncrypt".equals(method)) {
            String key = call.argument("key");
            String data = call.argument("data");
            // Any exception from AES.encrypt is returned to Dart as an empty string instead of an
            // error.
            try {
                result.success(AES.encrypt(data, key));
            } catch (Exception e) {
                result.success("");
            }
        } else if ("aes128ecbDecrypt".equals(method)) {
            String key = call.argument("key");
            String data = call.argument("data");
            // Decryption failures are likewise reported as an empty string.
            try {
                result.success(AES.decrypt(data, key));
            } catch (Exception e) {
                result.success("");
            }
        } else {
            // Any method name not matched above is reported back to Dart as not implemented.
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        // Closing the appender clears XLogUtil's flag, so later log calls are dropped until the
        // plugin is attached again.
        XLogUtil.exit();
    }
}
