/*
 * Contract for an object that supplies an Android view and later releases it.
 */
package com.example.ht_flutter_plugin_tradplus.view;

import android.view.View;

public interface PlatformlView {
    View getView();
    void dispose();
}
