// Stand-in for Flutter's io.flutter.plugin.common.PluginRegistry: only the new-intent listener.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }
}
