/*
 * Adds seven plugin instances to the engine's plugin registry in a fixed order, each inside its
 * own try block. If a plugin's constructor or its registration throws an Exception, the error is
 * logged under TAG with the plugin's name and class, and that plugin is skipped. The remaining
 * plugins still register, and no Exception from a plugin leaves this method.
 */
package io.flutter.plugins;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Generated file. Registers every plugin of the app on the engine.
 */
@Keep
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  /**
   * Must be given the engine the plugins are to live on. Each call constructs fresh plugin
   * instances.
   */
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    try {
      // The registry attaches each plugin to the engine as it is added, so the order of these
      // blocks is the order of their engine callbacks.
      flutterEngine.getPlugins().add(new ai.velvatro.flutter_velvatro_attribution.FlutterVelvatroAttributionPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_velvatro_attribution, ai.velvatro.flutter_velvatro_attribution.FlutterVelvatroAttributionPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.draretra.flutter.ht_translation.HtTranslationPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin ht_translation, com.draretra.flutter.ht_translation.HtTranslationPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.draretra.flutter.xlog.XlogPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin xlog, com.draretra.flutter.xlog.XlogPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.draretra.flutter_handle_url.FlutterHandleUrlPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_handle_url, com.draretra.flutter_handle_url.FlutterHandleUrlPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.draretra.flutter_tokenizer.FlutterTokenizerPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_tokenizer, com.draretra.flutter_tokenizer.FlutterTokenizerPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.elroro.audioplayer.HtAudioplayerPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin ht_audioplayer, com.elroro.audioplayer.HtAudioplayerPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.example.ht_flutter_plugin_sysshare.HtFlutterPluginSyssharePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin ht_flutter_plugin_sysshare, com.example.ht_flutter_plugin_sysshare.HtFlutterPluginSyssharePlugin", e);
    }
  }
}
