package com.draretra.lib.lua;

public final class R {
    private R() {
    }

    public static final class id {
        public static int test_lua = 2131296945;
        public static int trans = 2131296987;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131492896;

        private layout() {
        }
    }
}
