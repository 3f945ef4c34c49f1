/*
 * Exposes the "ht_flutter_plugin_sysshare" channel. Each call joins title, info and url into one
 * text, passes it to the ShareUtil method named by the call, and returns that method's result to
 * Dart.
 */
package com.example.ht_flutter_plugin_sysshare;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

public class HtFlutterPluginSyssharePlugin implements  FlutterPlugin, MethodCallHandler {

  private MethodChannel mChannel;//方法通道
  Context mContext;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {

    mChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "ht_flutter_plugin_sysshare");
    mChannel.setMethodCallHandler(this);
    mContext = flutterPluginBinding.getApplicationContext();
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {

    // All three arguments must be present for every method, since toString is called on each one.
    String title = call.argument("title").toString();
    String info = call.argument("info").toString();
    String url = call.argument("url").toString();
    // For example, title A, info B and url C give three lines: A, B and C.
    String argument = title + "\n"
            + info + "\n"
            + url;

    switch (call.method){
      case "shareLine":
        result.success(ShareUtil.shareLine(mContext,argument,""));
        break;
      case "shareQQ":
        result.success(ShareUtil.shareQQ(mContext,argument,""));
        break;
      case "shareWhatsApp":
        result.success(ShareUtil.shareWhatsApp(mContext,argument,""));
        break;
      // Unknown methods answer false rather than notImplemented.
      default:
        result.success(false);
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    mChannel.setMethodCallHandler(null);
    mContext = binding.getApplicationContext();
  }


}
