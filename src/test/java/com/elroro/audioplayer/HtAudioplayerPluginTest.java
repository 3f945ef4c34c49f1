/*
 * Runs the ht_audioplayer plugin inside a Robolectric-built MainActivity by sending it channel
 * calls as Dart would, then checks the foreground notification, HTAudioService and the messages
 * sent back to Dart. Every test goes through call(), which sends one method call, builds the
 * service the plugin asked Android to start (at most once per test) and moves the main looper past
 * the plugin's delay. shown() then inflates the notification's big view so its texts, icons and
 * click listeners can be read. BinaryMessenger.received is static and outlives each test, so
 * launch() empties it and tests clear it again just before the messages they compare.
 */
package com.elroro.audioplayer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretra.aigrammar.MainActivity;
import com.draretra.aigrammar.R;
import com.draretra.aigrammar.Reply;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HtAudioplayerPluginTest {
    /**
     * Holds the cover image written by the first test; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private BinaryMessenger messenger;
    /**
     * Null until a call() finds a started-service intent; JUnit makes a new instance per test, so
     * each test starts with no service.
     */
    private ServiceController<HTAudioService> service;

    @Before
    public void launch() {
        // Static list of messages the plugin sent to Dart; without clearing, one test's messages
        // would show up in the next test's assertions.
        BinaryMessenger.received.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        messenger = controller.get().getFlutterEngine().getDartExecutor();
    }

    @After
    public void stop() {
        // Only tests that caused a service start have one to destroy.
        if (service != null) service.destroy();
    }

    private Reply call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        // Arguments come as alternating key and value, so ("title", "Lesson", "isPlaying", true)
        // gives {title=Lesson, isPlaying=true}; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        Reply reply = new Reply();
        messenger.callFromDart("ht_audioplayer", method, args, reply);
        // Android's part: the service the plugin started is created before the plugin's 500 ms delay runs out.
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric records startService intents but does not run the service, so the test
        // builds it; later start intents are still taken from the queue but reuse the first
        // service.
        if (service == null && started != null) {
            service = Robolectric.buildService(HTAudioService.class, started).create().startCommand(0, 1);
        }
        // 600 ms of main-looper time covers the plugin's 500 ms delay, so work it posted has run
        // before the reply is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return reply;
    }

    private View shown() {
        // 1920 is the id the plugin posts its notification under; a missing notification gives
        // null here and a NullPointerException on the next line.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1920);
        return notification.bigContentView.apply(app, new FrameLayout(app));
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int image(View view, int id) {
        // Gives the drawable resource the icon was set from, so icons can be compared with
        // R.drawable ids instead of bitmaps.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showRunsTheForegroundNotificationAndUpdatesIt() throws Exception {
        // A real 32x32 PNG on disk, so the later width check can only pass once the cover has
        // actually been decoded into the notification.
        File cover = folder.newFile("cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(true, call("showAudioNotification", "title", "Lesson", "subTitle", "Verbs", "isPlaying", true,
                "hasNext", true, "coverUrl", cover.getPath(), "playerId", "p1").value);
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        View view = shown();
        assertEquals("Lesson", text(view, com.elroro.audioplayer.R.id.title));
        assertEquals("Verbs", text(view, com.elroro.audioplayer.R.id.subTitle));
        assertEquals(com.elroro.audioplayer.R.drawable.ht_audio_stop, image(view, com.elroro.audioplayer.R.id.play));
        assertEquals(com.elroro.audioplayer.R.drawable.ht_audio_next, image(view, com.elroro.audioplayer.R.id.playNext));
        // No hasPrevious is passed, so the previous button is expected in its disabled icon and
        // without a click listener, while hasNext true enables next.
        assertEquals(com.elroro.audioplayer.R.drawable.ht_audio_previous_disable, image(view, com.elroro.audioplayer.R.id.playPrevious));
        assertTrue(view.findViewById(com.elroro.audioplayer.R.id.playNextll).hasOnClickListeners());
        assertFalse(view.findViewById(com.elroro.audioplayer.R.id.playPreviousll).hasOnClickListeners());
        assertEquals(MainActivity.class.getName(),
                shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(service.get()).getLastForegroundNotification().contentIntent.isImmutable());

        int coverWidth = 0;
        // Polls up to 100 times 50 ms, about 5 s, idling the main looper each time so the result
        // Glide posts back is applied and the notification re-posted.
        for (int i = 0; i < 100 && coverWidth != 32; i++) { // Glide decodes the cover on its own threads
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            coverWidth = ((BitmapDrawable) ((ImageView) shown().findViewById(com.elroro.audioplayer.R.id.img)).getDrawable()).getBitmap().getWidth();
        }
        assertEquals(32, coverWidth);

        // Reuses the same service and notification id; an empty title is expected to fall back to
        // the app name, a missing subTitle to hide that view, and isPlaying false to show the play
        // icon.
        call("showAudioNotification", "title", "", "onlyOneMode", true, "isPlaying", false, "playerId", "p2");
        view = shown();
        assertEquals(app.getString(R.string.app_name), text(view, com.elroro.audioplayer.R.id.title));
        assertEquals(View.GONE, view.findViewById(com.elroro.audioplayer.R.id.subTitle).getVisibility());
        assertEquals(com.elroro.audioplayer.R.drawable.ht_audio_play, image(view, com.elroro.audioplayer.R.id.play));
    }

    @Test
    public void tapsReachDartWithTheLatestPlayerId() {
        call("showAudioNotification", "hasNext", true, "hasPrevious", true, "playerId", "p1");
        call("showAudioNotification", "hasNext", true, "hasPrevious", true, "playerId", "p2");
        View view = shown();
        // Cleared after the two show calls so only the three click messages are compared.
        BinaryMessenger.received.clear();
        for (int id : new int[]{com.elroro.audioplayer.R.id.playll, com.elroro.audioplayer.R.id.playNextll,
                com.elroro.audioplayer.R.id.playPreviousll}) {
            view.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Every tap carries p2, the playerId of the latest show call, not p1 from the earlier one.
        assertEquals("[ht_audioplayer onPlayClick {playerId=p2}, ht_audioplayer onPlayNext {playerId=p2}, "
                + "ht_audioplayer onPlayPrevious {playerId=p2}]", BinaryMessenger.received.toString());
    }

    @Test
    public void hideLeavesTheForegroundAndStopsListening() {
        call("showAudioNotification", "playerId", "p1");
        assertEquals(true, call("hideAudioNotification").value);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        BinaryMessenger.received.clear();
        // Sent after hide: an empty received list shows the service's broadcast receiver no longer
        // forwards taps to Dart.
        app.sendBroadcast(new Intent(app.getPackageName() + HTAudioService.PLAY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BinaryMessenger.received.isEmpty());
        // Hiding again when the notification is already gone must still answer true.
        assertEquals(true, call("hideAudioNotification").value);
    }

    @Test
    public void moveTaskToBackAndDetachStopTheService() {
        assertEquals(true, call("moveTaskToBack").value);
        assertTrue(shadowOf(controller.get()).isTaskMovedToBack());
        assertEquals("not implemented", call("other").text);
        // Drains service stops recorded so far, so the stop read after destroy can only come from
        // detaching the plugin.
        while (shadowOf(app).getNextStoppedService() != null) { }
        controller.destroy();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(HTAudioService.class.getName(), stopped.getComponent().getClassName());
    }
}
