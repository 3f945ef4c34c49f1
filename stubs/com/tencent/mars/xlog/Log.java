// Replacement for Tencent Mars xlog's Log facade: hands each line to the installed LogImp.
package com.tencent.mars.xlog;

public class Log {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;

    public interface LogImp {
        void log(int level, String tag, String text);

        void appenderFlush(boolean isSync);

        void appenderClose();
    }

    private static LogImp logImp;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    private static void write(int level, String tag, String format, Object... args) {
        // With no LogImp set, lines are dropped here, whereas Mars xlog's Log starts with a
        // default LogImp that writes to android.util.Log.
        if (logImp == null) return;
        logImp.log(level, tag, args == null || args.length == 0 ? format : String.format(format, args));
    }

    public static void v(String tag, String msg) { write(LEVEL_VERBOSE, tag, msg); }

    public static void v(String tag, String format, Object... args) { write(LEVEL_VERBOSE, tag, format, args); }

    public static void d(String tag, String msg) { write(LEVEL_DEBUG, tag, msg); }

    public static void d(String tag, String format, Object... args) { write(LEVEL_DEBUG, tag, format, args); }

    public static void i(String tag, String msg) { write(LEVEL_INFO, tag, msg); }

    public static void i(String tag, String format, Object... args) { write(LEVEL_INFO, tag, format, args); }

    public static void w(String tag, String msg) { write(LEVEL_WARNING, tag, msg); }

    public static void w(String tag, String format, Object... args) { write(LEVEL_WARNING, tag, format, args); }

    public static void e(String tag, String msg) { write(LEVEL_ERROR, tag, msg); }

    public static void e(String tag, String format, Object... args) { write(LEVEL_ERROR, tag, format, args); }

    public static void appenderFlush() {
        if (logImp != null) logImp.appenderFlush(false);
    }

    public static void appenderFlushSync(boolean isSync) {
        if (logImp != null) logImp.appenderFlush(isSync);
    }

    public static void appenderClose() {
        if (logImp != null) logImp.appenderClose();
    }
}
