package com.draretra.aigrammar;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import com.draretra.flutter_handle_url.FlutterHandleUrlPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private BinaryMessenger messenger;

    @Before
    public void launch() {
        // The log is cleared before setup, so the URL sent while the activity starts remains for
        // the first test to check.
        BinaryMessenger.received.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setData(Uri.parse("smallwidget://daily_sentence?homeWidget=true"));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        messenger = controller.get().getFlutterEngine().getDartExecutor();
    }

    /**
     * Unlike the attribution test's helper, this one does not idle the looper, so the asserts
     * depend on each handler answering during the call.
     */
    private Reply call(String channel, String method, Object args) {
        Reply reply = new Reply();
        messenger.callFromDart(channel, method, args, reply);
        return reply;
    }

    @Test
    public void startRegistersPluginsAndAttachesTheActivity() {
        // Setup alone sends the intent's URL to Dart once, as openUrl on flutter_handle_url.
        assertEquals("[flutter_handle_url openUrl smallwidget://daily_sentence?homeWidget=true]",
                BinaryMessenger.received.toString());
    }

    @Test
    public void handleUrlSendsEachNewIntentAndAnswersItsMethods() {
        BinaryMessenger.received.clear();
        // A new intent delivers its URL the same way as the launch intent did.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("smallwidget://fun_scene?homeWidget=true")));
        assertEquals("[flutter_handle_url openUrl smallwidget://fun_scene?homeWidget=true]",
                BinaryMessenger.received.toString());
        // The answer is "Android " followed by the device's release string.
        assertEquals("Android " + Build.VERSION.RELEASE, call("flutter_handle_url", "getPlatformVersion", null).value);
        assertEquals("not implemented", call("flutter_handle_url", "other", null).text);
    }

    @Test
    public void handleUrlSendsTheLaunchUrlOnceAcrossAConfigChange() {
        // A second plugin instance is attached by hand to the same activity and messenger, so its
        // lifecycle calls can be driven directly.
        FlutterHandleUrlPlugin plugin = new FlutterHandleUrlPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(controller.get(), messenger));
        // The log is cleared after the engine attach, so only what the activity bindings cause is
        // counted.
        BinaryMessenger.received.clear();
        // Across detach and reattach for a configuration change, the launch URL is sent only at
        // the first attach. A new intent on the recreated binding is still delivered.
        plugin.onAttachedToActivity(new ActivityPluginBinding(controller.get()));
        plugin.onDetachedFromActivityForConfigChanges();
        ActivityPluginBinding recreated = new ActivityPluginBinding(controller.get());
        plugin.onReattachedToActivityForConfigChanges(recreated);
        recreated.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("smallwidget://fun_scene")));
        assertEquals("[flutter_handle_url openUrl smallwidget://daily_sentence?homeWidget=true, "
                + "flutter_handle_url openUrl smallwidget://fun_scene]", BinaryMessenger.received.toString());
    }

    @Test
    public void sysshareSendsTextToInstalledAppsOnly() {
        // Only this package is installed, so the other two shares must return false.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
        Map<String, Object> args = new HashMap<>();
        args.put("title", "T");
        args.put("info", "I");
        args.put("url", "U");

        assertEquals(true, call("ht_flutter_plugin_sysshare", "shareLine", args).value);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("jp.naver.line.android", sent.getPackage());
        assertEquals("text/plain", sent.getType());
        assertEquals("T\nI\nU", sent.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(false, call("ht_flutter_plugin_sysshare", "shareQQ", args).value);
        assertEquals(false, call("ht_flutter_plugin_sysshare", "shareWhatsApp", args).value);
        // An unknown method also answers false rather than not implemented.
        assertEquals(false, call("ht_flutter_plugin_sysshare", "other", args).value);
        // None of the false results started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
