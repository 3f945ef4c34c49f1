/*
 * Static wrapper around the xlog library that opens one log appender per process and routes
 * verbose-to-error messages into it. initXLog sets up cache and log directories, names the log
 * files after the process, and installs the instance behind the static Log calls; every logging
 * and flush method checks the shared hasInit flag and silently drops the call until initialization
 * has succeeded. exit closes the appender and clears the flag, so initXLog can run again later.
 * Throwables are logged either as full stack traces or as a short "exp#hash->message" form.
 */
package com.draretra.flutter.xlog;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class XLogUtil {
    /**
     * Set only as the last step of initXLog and cleared by exit; while it is false every public
     * method here does nothing.
     */
    private static boolean hasInit;
    /**
     * Passed unchanged as the final argument of Xlog.open on each initialization.
     */
    private static String publicKey = "8b20956df2900f86a4095f39f4a1f1c90b500aef82d53e236f3ec926e8407c22f0855054284bc1a3213ac88056d55886d64809b340ef2a3887bc1fbbaa8d38fd";
    public static void initXLog(Context context) {
        if (hasInit) {
            //已经初始化过了。
            return;
        }
        // The whole ABI list is lowercased and searched as one string, so a device listing x86 or
        // x86_64 anywhere matches; hasInit then stays false and every later log call is dropped.
        if (Arrays.toString(Build.SUPPORTED_ABIS).toLowerCase(Locale.ROOT).contains("x86")) {
            //x86 架构不初始化日志
            return;
        }
        Xlog xlog = new Xlog();
        // Falls back to the package name when the process name cannot be determined.
        String processName = ProcessUtil.getCurrentProcessName(context);
        if (processName == null) {
            processName = context.getPackageName();
        }
        // Dots and colons are replaced so the name is usable as a file prefix, e.g.
        // "app.demo:push" becomes "app_demo_push".
        processName = processName.replace(".", "_");
        processName = processName.replace(":", "_");
        // The cache directory is always internal storage, while the log directory is a date-named
        // folder that is chosen once, when open runs.
        Xlog.open(true, 2, 0, cachePath(context),
                logPath(context), processName, publicKey);
        xlog.setConsoleLogOpen(0, false);
        // 1 * 60 * 60 * 30 * 24 = 2,592,000, which is 30 days when counted in seconds.
        xlog.setMaxAliveTime(0, 1 * 60 * 60 * 30 * 24);
        // 1024 * 1024 * 10 = 10,485,760 bytes, i.e. 10 MiB per file.
        xlog.setMaxFileSize(0, 1024 * 1024 * 10);
        // The flag is set only after the implementation is installed, so guarded calls never reach
        // Log before it has a target.
        Log.setLogImp(xlog);
        hasInit = true;
    }

    /**
     * 日志存放路径
     *
     * @param context
     * @return String
     */
    private static String logPath(Context context) {
        // A new formatter is created on each call and uses the default locale.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return allLogDir(context) + "/" + format.format(new Date());
    }

    public static String allLogDir(Context context) {
        String dir = null;
        // getExternalFilesDir returns null when external storage is unavailable; in that case the
        // internal files directory is used instead.
        File baseDir = context.getExternalFilesDir("xlog");
        if (baseDir != null) {
            dir = baseDir.getPath();
        } else {
            dir = context.getFilesDir() + "/xlog";
        }
        return dir;
    }

    private static String cachePath(Context context) {
        // This equals the fallback in allLogDir, so without external storage the cache and the log
        // base share one directory.
        return context.getFilesDir() + "/xlog";
    }

    public static void flush() {
        if (hasInit) {
            // Asynchronous flush of buffered entries; flushSync below waits for the write to
            // complete.
            Log.appenderFlush();
        }
    }

    public static void flushSync() {
        if (hasInit) {
            Log.appenderFlushSync(true);
        }
    }

    public static void exit() {
        if (hasInit) {
            // After closing, hasInit is cleared so later log calls are ignored until initXLog
            // succeeds again.
            Log.appenderClose();
            hasInit = false;
        }
    }


    public static void v(String tag, String content) {
        if (!hasInit) {
            return;
        }
        Log.v(tag, content);
    }

    public static void v(String tag, Throwable tr) {
        if (!hasInit) {
            return;
        }
        // Verbose, debug and info levels log the full stack trace, whereas warn and error use the
        // short form from createThrowableSimpleMsg.
        Log.v(tag, getTrace(tr));
    }


    public static void v(String tag, String content, Throwable tr) {
        if (!hasInit) {
            return;
        }
        String trace = getTrace(tr);
        // With empty content only the trace is logged; with a null throwable the trace is "", so
        // the message becomes content followed by a bare newline.
        if (TextUtils.isEmpty(content)) {
            Log.v(tag, trace);
        } else {
            Log.v(tag, content + '\n' + trace);
        }
    }

    public static void v(String tag, String format, Object... args) {
        if (!hasInit) {
            return;
        }
        Log.v(tag, format, args);
    }


    public static void d(String tag, String content) {
        if (!hasInit) {
            return;
        }
        Log.d(tag, content);
    }

    public static void d(String tag, Throwable tr) {
        if (!hasInit) {
            return;
        }
        Log.d(tag, getTrace(tr));
    }

    public static void d(String tag, String content, Throwable tr) {
        if (!hasInit) {
            return;
        }
        String trace = getTrace(tr);
        if (TextUtils.isEmpty(content)) {
            Log.d(tag, trace);
        } else {
            Log.d(tag, content + '\n' + trace);
        }
    }

    public static void d(String tag, String format, Object... args) {
        if (!hasInit) {
            return;
        }
        Log.d(tag, format, args);
    }


    public static void i(String tag, String content) {
        if (!hasInit) {
            return;
        }
        Log.i(tag, content);
    }

    public static void i(String tag, Throwable tr) {
        if (!hasInit) {
            return;
        }
        Log.i(tag, getTrace(tr));
    }


    public static void i(String tag, String content, Throwable tr) {
        if (!hasInit) {
            return;
        }
        String trace = getTrace(tr);
        if (TextUtils.isEmpty(content)) {
            Log.i(tag, trace);
        } else {
            Log.i(tag, content + '\n' + trace);
        }
    }

    public static void i(String tag, String format, Object... args) {
        if (!hasInit) {
            return;
        }
        Log.i(tag, format, args);
    }

    public static void w(String tag, String content) {
        if (!hasInit) {
            return;
        }
        Log.w(tag, content);
    }

    public static void w(String tag, Throwable tr) {
        if (!hasInit) {
            return;
        }
        // No stack trace is written here, only the key and message of the throwable.
        Log.w(tag, createThrowableSimpleMsg(tr));
    }

    public static void w(String tag, String content, Throwable tr) {
        if (!hasInit) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            Log.w(tag, createThrowableSimpleMsg(tr));
        } else {
            Log.w(tag, content + '\n' + createThrowableSimpleMsg(tr));
        }
    }

    public static void w(String tag, String format, Object... args) {
        if (!hasInit) {
            return;
        }
        Log.w(tag, format, args);
    }

    public static void e(String tag, String content) {
        if (!hasInit) {
            return;
        }
        Log.e(tag, content);
    }

    public static void e(String tag, Throwable tr) {
        if (!hasInit) {
            return;
        }
        Log.e(tag, createThrowableSimpleMsg(tr));
    }

    public static void e(String tag, String content, Throwable tr) {
        if (!hasInit) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            Log.e(tag, createThrowableSimpleMsg(tr));
        } else {
            Log.e(tag, content + '\n' + createThrowableSimpleMsg(tr));
        }
    }

    public static void e(String tag, String format, Object... args) {
        if (!hasInit) {
            return;
        }
        Log.e(tag, format, args);
    }

    public static void catchException(String tag, Throwable ex) {
        if (!hasInit) {
            return;
        }
        // A null throwable is ignored entirely, unlike the e overloads, which log an empty string.
        if (ex == null) {
            return;
        }
        // Unlike e(tag, tr), this writes the complete stack trace under a fixed "catchException"
        // heading.
        Log.e(tag, "catchException" + '\n' + getTrace(ex));
    }

    private static String getTrace(Throwable tr) {
        // Returning "" lets callers concatenate the result without null checks.
        if (tr == null) {
            return "";
        }
        StringWriter strWriter = new StringWriter();
        tr.printStackTrace(new PrintWriter(strWriter));
        return strWriter.getBuffer().toString();
    }

    /**
     * Builds a key from the message's hash, or from the hash of toString() when the message is
     * null, so throwables with the same message share a key.
     */
    private static String generateThrowableKey(Throwable throwable) {
        String msg = throwable.getMessage();
        if (msg == null) {
            return "exp#" + throwable.toString().hashCode();
        } else {
            return "exp#" + msg.hashCode();
        }
    }

    private static String createThrowableSimpleMsg(Throwable ex) {
        if (ex == null) {
            return "";
        }
        // For a throwable whose message is null the result is "exp#" plus the hash of its
        // toString(), then "->null".
        return String.format(Locale.ENGLISH, "%s->%s",
                generateThrowableKey(ex), ex.getMessage());
    }
}
