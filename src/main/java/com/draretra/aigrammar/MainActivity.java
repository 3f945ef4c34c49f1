/*
 * Hosts the Flutter app on Android, wiring generated plugin registrations into the engine while
 * keeping the default activity lifecycle.
 */
package com.draretra.aigrammar;

import android.os.Bundle;
import android.os.PersistableBundle;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {
  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    // Registers the generated plugin list with this engine so Dart code can reach those plugins'
    // platform channels.
    GeneratedPluginRegistrant.registerWith(flutterEngine);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
    super.onCreate(savedInstanceState, persistentState);
  }
}
