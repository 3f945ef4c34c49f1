/*
 * Bridges the "ht_audioplayer" Flutter channel to HTAudioService. showAudioNotification starts the
 * service when no instance exists, waits, then configures it. It also installs a listener that
 * sends button taps back over the channel with the playerId, and promotes the service to the
 * foreground. hideAudioNotification only drops the notification. The service is stopped when the
 * plugin attaches to or detaches from an engine and when the activity detaches, and the current
 * activity's class becomes the default tap target.
 */
package com.elroro.audioplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;
import java.util.Map;

public class HtAudioplayerPlugin implements FlutterPlugin, MethodCallHandler,ActivityAware {
  private MethodChannel channel;
  private Context mContext;
  /**
   * Class name of the attached activity, used as the notification's tap target when the caller
   * gives none.
   */
  private String mActivityName;
  private Activity mActivity;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "ht_audioplayer");
    channel.setMethodCallHandler(this);
    mContext = flutterPluginBinding.getApplicationContext();
    // Stops a service left running from an earlier engine before any new calls arrive.
    stopService();
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    if ("showAudioNotification".equals(call.method)) {
      // The arguments must be a map that AudioNotification.fromJson can read.
      Map<String, Object> map = (Map<String, Object>) call.arguments;
      AudioNotification audioNotification = AudioNotification.fromJson(map);
      showAudioNotification(audioNotification);
      result.success(true);
      return;
    } else if ("hideAudioNotification".equals(call.method)) {
      hideAudioNotification();
      result.success(true);
      return;
    } else if ("moveTaskToBack".equals(call.method)) {
      // Runs only when an activity is attached and not finishing; the call reports true either
      // way.
      if(mActivity != null && !mActivity.isFinishing()){
        mActivity.moveTaskToBack(true);
      }
      result.success(true);
      return;
    }

    // Any other method name is reported as not implemented.
    result.notImplemented();
  }


  void showAudioNotification(final AudioNotification audioNotification) {
    if (HTAudioService.instance != null && mContext != null) {
      notificationInfo(audioNotification);
    } else {
      // startService returns before the service's onCreate has run, so configuration is retried
      // after 500 ms. If instance is still null then, notificationInfo does nothing and no
      // notification appears.
      startService();
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          notificationInfo(audioNotification);
        }
      }, 500);
    }

  }

  /**
   * Order matters: notificationConfig runs first, while the service is not yet foreground, so it
   * only stores data; createHTAudioService then posts it through startForeground. Each call
   * replaces the listener, which captures this audioNotification, so taps report the playerId of
   * the latest show.
   */
  void notificationInfo(final AudioNotification audioNotification) {
    if (HTAudioService.instance != null && mContext != null) {
      if (audioNotification.mainActivityName == null) {
        audioNotification.mainActivityName = mActivityName;
      }
      HTAudioService.instance.notificationConfig(audioNotification);
      HTAudioService.instance.setListener(new HTAudioService.ServiceListener() {
        @Override
        public void onPlayClick() {
          if (channel != null) {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("playerId", audioNotification.playerId);
            channel.invokeMethod("onPlayClick", hashMap);
          }
        }

        @Override
        public void onPlayNextClick() {
          if (channel != null) {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("playerId", audioNotification.playerId);
            channel.invokeMethod("onPlayNext", hashMap);
          }
        }

        @Override
        public void onPlayPreviousClick() {
          if (channel != null) {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("playerId", audioNotification.playerId);
            channel.invokeMethod("onPlayPrevious", hashMap);
          }
        }
      });
      HTAudioService.instance.createHTAudioService(mContext);
    }
  }

  void startService() {
    if (mContext != null) {
      mContext.startService(new Intent(mContext, HTAudioService.class));
    }
  }

  void stopService() {
    if (mContext != null) {
      mContext.stopService(new Intent(mContext, HTAudioService.class));
    }
  }

  /**
   * Leaves the service running, so a later show can reuse the instance.
   */
  void hideAudioNotification() {
    if (HTAudioService.instance != null) {
      HTAudioService.instance.stopForeground();
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    stopService();
    channel.setMethodCallHandler(null);
    channel = null;
    mContext = null;
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    mActivityName = binding.getActivity().getComponentName().getClassName();
    mActivity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // A configuration change keeps the stored class name; only the Activity reference is swapped.
    mActivity = null;
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    mActivity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivity() {
    // Losing the activity also stops the service, and its onDestroy removes the notification.
    stopService();
    mActivity = null;
  }
}
