package com.example.ht_flutter_plugin_sysshare;

public final class R {
    private R() {

    }
}
