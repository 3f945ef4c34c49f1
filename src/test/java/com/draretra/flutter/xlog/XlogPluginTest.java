/*
 * Drives the log channel of a real MainActivity's Flutter engine under Robolectric, and checks
 * both what the channel answers and what reaches disk. Before each test the log is shut and the
 * activity is built, which gives the engine's messenger; after each test that activity is
 * destroyed. The call helper packs key/value pairs into a map and returns the Reply, and todaysLog
 * reads back the day's file under the directory the channel reports.
 */
package com.draretra.flutter.xlog;

import android.content.Context;

import com.draretra.aigrammar.MainActivity;
import com.draretra.aigrammar.Reply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XlogPluginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private BinaryMessenger messenger;

    @Before
    public void launch() {
        XLogUtil.exit(); // an engine of an earlier test class may still hold the log open
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        messenger = controller.get().getFlutterEngine().getDartExecutor();
    }

    @After
    public void close() {
        controller.destroy();
    }

    private Reply call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        // Arguments alternate key, then value; an odd count reads past the end of the array.
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        Reply reply = new Reply();
        messenger.callFromDart("com.draretra.flutter.xlog", method, args, reply);
        return reply;
    }

    private String todaysLog() throws Exception {
        // One Date feeds both the folder and the file name, so the two always name the same day
        // even if midnight passes between them.
        Date now = new Date();
        File dir = new File((String) call("logDirectory").value, new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(now));
        // Dots in the package become underscores: for package a.b the name is a_b_, then the
        // eight-digit day, then .log.
        File file = new File(dir, context.getPackageName().replace(".", "_") + "_"
                + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(now) + ".log");
        // A missing file reads as empty, so the contains checks fail instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void linesReachTheDaysFileOnFlush() throws Exception {
        assertEquals(true, call("i", "tag", "T1", "content", "hello info").value);
        assertEquals(true, call("w", "tag", "T2", "content", "careful").value);
        // A content that is not a string, such as 42, is written as its text.
        assertEquals(true, call("e", "tag", "T3", "content", 42).value);
        assertEquals(true, call("flush").value);
        String log = todaysLog();
        assertTrue(log.contains("[I]") && log.contains("[T1] hello info"));
        assertTrue(log.contains("[W]") && log.contains("[T2] careful"));
        assertTrue(log.contains("[E]") && log.contains("[T3] 42"));
        assertTrue(log.contains("appVersion:1.6.7  appBuildVersion:248"));

        // Static logging lands in the same file as channel calls, and the exception goes on the
        // next line as exp#, the message's hashCode, an arrow, then the message.
        XLogUtil.e("T4", "failed", new IllegalStateException("boom"));
        assertEquals(true, call("flush", "isSync", true).value);
        assertTrue(todaysLog().contains("[T4] failed\nexp#" + "boom".hashCode() + "->boom"));
        XLogUtil.w("T5", new IllegalStateException("soft"));
        // After both the sync and the async flush, the line can be read at once.
        assertEquals(true, call("flush", "isSync", false).value);
        assertTrue(todaysLog().contains("[T5] exp#" + "soft".hashCode() + "->soft"));
    }

    @Test
    public void logDirectoryIsTheExternalXlogFolder() {
        assertEquals(context.getExternalFilesDir("xlog").getPath(), call("logDirectory").value);
    }

    @Test
    public void aesRoundTripsAndAnswersEmptyOnBadInput() {
        String cipher = (String) call("aes128ecbEncrypt", "key", "0123456789abcdef", "data", "secret text").value;
        assertNotEquals("", cipher);
        assertEquals("secret text", call("aes128ecbDecrypt", "key", "0123456789abcdef", "data", cipher).value);
        // A key that is not 16 bytes, the size AES-128 needs, gives an empty string instead of an
        // error; input that is not valid ciphertext does too.
        assertEquals("", call("aes128ecbEncrypt", "key", "short", "data", "secret text").value);
        assertEquals("", call("aes128ecbDecrypt", "key", "0123456789abcdef", "data", "not cipher").value);
        // An unknown method is answered as not implemented.
        assertEquals("not implemented", call("other").text);
    }
}
