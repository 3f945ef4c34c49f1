/*
 * Routes every read and write through one static BaseMMKVImpl store named "app_config", built in
 * the static initializer. init sets up the MMKV library from the application context and turns its
 * logging off. The typed getters, saveValue, containsKey, remove, clear and the bean methods all
 * delegate to that one store.
 */
package com.draretra.base.mmkv;

import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

public class MMKVUtil {
    private static BaseMMKVImpl appConfig;
    private final static String APP_CONFIG = "app_config";

    static {
        appConfig = new BaseMMKVImpl(APP_CONFIG, "");
    }

    public static void init(Context context) {
        MMKV.initialize(context.getApplicationContext());
        MMKV.setLogLevel(MMKVLogLevel.LevelNone);
    }

    public static String getString(String key, String defaultValue) {
        return appConfig.get(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return appConfig.get(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return appConfig.get(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return appConfig.get(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return appConfig.get(key, defaultValue);
    }

    /**
     * Dispatches on the runtime type: only Boolean, String, Long, Float and Integer are stored.
     * Any other value, null included, is dropped without notice, so a Double 1.5 or a Short 3 is
     * not saved. Each kept value goes through toString and is parsed back to its own type.
     */
    public static void saveValue(String key, Object value) {
        if (value instanceof Boolean) {
            appConfig.put(key, Boolean.parseBoolean(value.toString()));
        } else if (value instanceof String) {
            appConfig.put(key, value.toString());
        } else if (value instanceof Long) {
            appConfig.put(key, Long.parseLong(value.toString()));
        } else if (value instanceof Float) {
            appConfig.put(key, Float.parseFloat(value.toString()));
        } else if (value instanceof Integer) {
            appConfig.put(key, Integer.parseInt(value.toString()));
        }
    }

    public static boolean containsKey(String key) {
        return appConfig.containsKey(key);
    }

    public static void remove(String key) {
        appConfig.remove(key);
    }

    public static void clear() {
        appConfig.clear();
    }

    public static <T> void putBean(String key, T t) {
        appConfig.putBean(key, t);
    }

    /**
     * Exceptions from the store are printed and turn into a null result.
     */
    public static <T> T getBean(String key, Class<T> cls) {
        T t = null;
        try {
            t = appConfig.getBean(key, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
