package com.draretra.aigrammar;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.media.AudioRecord;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAppWidgetManager;

import ai.velvatro.sdk.VelvaTro;

import backend.TranslationBackend;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches MainActivity under Robolectric, then plays the Dart side and Android's part from
 * a file of JSON lines (-Dcalls=FILE). Each line is one of
 * {"launch": uri} (first line only: the launch intent's data),
 * {"channel": name, "method": m, "args": value} (a method call from Dart),
 * {"listen": channel, "args": value} (Dart listens on an event channel),
 * {"widget": "DailySentenceWidget", "prefs": {...}} (update the widget with these HomeWidgetPreferences, then tap it),
 * {"intent": uri} (a new intent to the running activity),
 * {"files": path} (lists the files under this path of the app's external files folder, printing .log files),
 * {"wait": ms} (lets background work, such as image loading or speech, run for this long),
 * {"microphone": "file.wav"} (the microphone records this 16 kHz mono WAV),
 * {"notification": ""} (prints each running service's foreground notification; a view id name or "content" taps it),
 * {"page": "LinkEventListener", "message": json} (the newest screen's page posts a message to that JavaScript interface),
 * {"sdk": "redirectListenerCallback", "data": {...}} (the attribution SDK fires the callback kept in that VelvaTro field,
 * with its data object's public fields set from data).
 * After each line, Android's part: activity intents are delivered (new activities created), services that
 * were started are created, what was stopped or finished is destroyed; toasts are printed.
 * It starts the translation backend stand-in, whose url replaces ${backend} in the lines. It prints each
 * reply (answers that come later, after the line that brought them), each call the platform makes to Dart
 * and each event.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private ActivityController<MainActivity> controller;
    private final Map<String, ServiceController<Service>> services = new HashMap<>();
    private final List<ActivityController<Activity>> activities = new ArrayList<>();
    private int toasts;
    private TranslationBackend backend;
    /**
     * Keyed by the Reply object itself, since Reply keeps Object's equality. The linked map keeps
     * replies that arrive together in call order.
     */
    private final Map<Reply, String> pending = new java.util.LinkedHashMap<>();
    private int sdkEvents;
    private String sdkSettings = "{}";

    @Test
    public void play() throws Exception {
        backend = TranslationBackend.start();
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.jsonl")),
                StandardCharsets.UTF_8);
        // Drops messages to Dart from earlier runs in the same process, so only this run's
        // messages are printed.
        BinaryMessenger.received.clear();
        // Robolectric then checks each started activity against the manifest.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent launch = new Intent(Intent.ACTION_MAIN);
        // A launch line counts only as the first line. It is removed so the loop does not echo it
        // as a step.
        if (!lines.isEmpty() && new JSONObject(lines.get(0)).has("launch")) {
            launch.setData(Uri.parse(new JSONObject(lines.remove(0)).getString("launch")));
        }
        launch.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        System.out.println("> MainActivity started with " + launch.getDataString());
        hostAndroid();
        printToDart();
        for (String line : lines) {
            if (line.trim().isEmpty()) continue;
            System.out.println("> " + line);
            // The substitution is plain text on the whole line, so ${backend} also works inside
            // nested args.
            step(new JSONObject(line.replace("${backend}", backend.url())));
            hostAndroid();
            printToDart();
        }
        // Calls whose answer never came by the end are listed here rather than dropped silently.
        for (String method : pending.values()) System.out.println("  no reply to " + method);
        backend.stop();
    }

    private void step(JSONObject line) throws Exception {
        BinaryMessenger messenger = controller.get().getFlutterEngine().getDartExecutor();
        if (line.has("channel")) {
            Reply reply = new Reply();
            messenger.callFromDart(line.getString("channel"), line.getString("method"), plain(line.opt("args")), reply);
            // Runs the main looper so handlers that answer at once do so before the reply is filed
            // as pending.
            shadowOf(Looper.getMainLooper()).idle();
            pending.put(reply, line.getString("method"));
        } else if (line.has("listen")) {
            System.out.println("  listening: " + messenger.listenFromDart(line.getString("listen"), plain(line.opt("args"))));
        } else if (line.has("widget")) {
            updateAndTap(line.getString("widget"), line.optJSONObject("prefs"));
        } else if (line.has("files")) {
            printFiles(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), line.getString("files")));
        } else if (line.has("page")) {
            Object message = line.opt("message");
            // A string message is passed as it is. An object or number is passed as its JSON text,
            // and a missing message as "null".
            postToPage(line.getString("page"), message instanceof String ? (String) message : String.valueOf(message));
        } else if (line.has("sdk")) {
            fireSdkCallback(line.getString("sdk"), line.optJSONObject("data"));
        } else if (line.has("microphone")) {
            byte[] wav = Files.readAllBytes(Paths.get(line.getString("microphone")));
            // Skips the 44-byte header of a plain PCM WAV, leaving only samples.
            feedMicrophone(java.util.Arrays.copyOfRange(wav, 44, wav.length));
        } else if (line.has("wait")) {
            // Waits in 50 ms steps, rounding up. For example, a wait of 120 sleeps three times
            // (150 ms), idling the looper and printing after each step.
            for (long waited = 0; waited < line.getLong("wait"); waited += 50) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                printToDart();
            }
        } else if (line.has("notification")) {
            showNotifications(line.optString("notification"));
        } else if (line.has("intent")) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(line.getString("intent"))));
        }
    }

    /**
     * Android's part: delivers each activity intent (to the running MainActivity, or creating the activity),
     * creates each service that was started, destroys what was stopped or finished, runs due work.
     */
    @SuppressWarnings("unchecked")
    private void hostAndroid() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Repeats while a pass did anything, because a new activity or service may start others.
        // Posted work runs between passes.
        for (boolean busy = true; busy; shadowOf(Looper.getMainLooper()).runToEndOfTasks()) {
            busy = false;
            // The update clause sets busy after each intent handled.
            for (Intent opened; (opened = app.getNextStartedActivity()) != null; busy = true) {
                // An intent without a component is implicit, so it is only printed and nothing is
                // created.
                String name = opened.getComponent() == null ? null : opened.getComponent().getClassName();
                if (MainActivity.class.getName().equals(name)) {
                    System.out.println("  opens MainActivity with " + opened.getDataString());
                    controller.newIntent(opened);
                } else if (name != null) {
                    activities.add(Robolectric.buildActivity((Class<Activity>) Class.forName(name), opened).setup());
                    System.out.println("  activity created: " + name);
                } else {
                    System.out.println("  intent sent: " + opened + " " + opened.getExtras());
                }
            }
            for (Iterator<ActivityController<Activity>> it = activities.iterator(); it.hasNext(); ) {
                ActivityController<Activity> activity = it.next();
                if (!activity.get().isFinishing()) continue;
                activity.destroy();
                it.remove();
                busy = true;
                // get() still returns the destroyed activity, so its name can be printed.
                System.out.println("  activity finished: " + activity.get().getClass().getName());
            }
            for (Intent started; (started = app.getNextStartedService()) != null; busy = true) {
                String name = started.getComponent().getClassName();
                // A second start of a running service is ignored, so onStartCommand runs only once
                // per service.
                if (services.containsKey(name)) continue;
                // flags 0 and startId 1.
                services.put(name, Robolectric.buildService((Class<Service>) Class.forName(name), started).create().startCommand(0, 1));
                System.out.println("  service created: " + name);
            }
            // A stop does not set busy. A stop for a service never created here is ignored.
            for (Intent stopped; (stopped = app.getNextStoppedService()) != null; ) {
                ServiceController<Service> service = services.remove(stopped.getComponent().getClassName());
                if (service == null) continue;
                service.destroy();
                System.out.println("  service destroyed: " + stopped.getComponent().getClassName());
            }
        }
        // toasts and sdkEvents count what has already been printed, so each toast or event is
        // printed once.
        for (; toasts < ShadowToast.shownToastCount(); toasts++) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        for (; sdkEvents < VelvaTro.sentEvents.size(); sdkEvents++) System.out.println("  attribution SDK got event: " + VelvaTro.sentEvents.get(sdkEvents));
        // Settings are printed only when their text differs from the last print.
        if (!VelvaTro.settings.toString().equals(sdkSettings)) {
            sdkSettings = VelvaTro.settings.toString();
            System.out.println("  attribution SDK settings: " + sdkSettings);
        }
    }

    /** A page message: postMessage(message) on the JavaScript interface of the newest hosted activity's WebView. */
    private void postToPage(String name, String message) throws Exception {
        // Needs at least one hosted activity besides MainActivity, because MainActivity is never
        // in activities.
        WebView page = findWebView(activities.get(activities.size() - 1).get().getWindow().getDecorView());
        System.out.println("  page " + shadowOf(page).getLastLoadedUrl());
        Object listener = shadowOf(page).getJavascriptInterface(name);
        listener.getClass().getMethod("postMessage", String.class).invoke(listener, message);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The attribution SDK's part: fires the callback registered in VelvaTro's field with this data. */
    private void fireSdkCallback(String name, JSONObject data) throws Exception {
        Object callback = VelvaTro.class.getField(name).get(null);
        if (callback == null) {
            System.out.println("  no " + name + " registered");
            return;
        }
        Method onSuccess = null;
        // Looks only at the first interface the callback implements. If onSuccess is overloaded,
        // the last one listed wins.
        for (Method method : callback.getClass().getInterfaces()[0].getMethods()) {
            if (method.getName().equals("onSuccess")) onSuccess = method;
        }
        Object[] args = new Object[onSuccess.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = onSuccess.getParameterTypes()[i];
            // A Context parameter gets the newest hosted activity, or MainActivity when there is
            // none. Every other parameter gets a new instance from its no-argument constructor,
            // filled from data.
            args[i] = type == Context.class ? (activities.isEmpty() ? controller.get() : activities.get(activities.size() - 1).get())
                    : fill(type.getDeclaredConstructor().newInstance(), data);
        }
        onSuccess.invoke(callback, args);
    }

    /** Sets the object's public fields from the JSON object's values of the same names. */
    private static Object fill(Object target, JSONObject data) throws Exception {
        for (Field field : target.getClass().getFields()) {
            // With no data, no field is set and all fields keep their defaults.
            Object value = data == null ? null : plain(data.opt(field.getName()));
            // A JSON object for a field whose type is not a Map fills a new instance of that type
            // recursively.
            if (value instanceof Map && !Map.class.isAssignableFrom(field.getType())) {
                value = fill(field.getType().getDeclaredConstructor().newInstance(), data.getJSONObject(field.getName()));
            }
            // Absent or JSON null values leave the field as constructed.
            if (value != null) field.set(target, value);
        }
        return target;
    }

    /** Prints each running service's foreground notification; with a view id name (or "content"), taps it. */
    private void showNotifications(String tap) throws Exception {
        for (ServiceController<Service> service : services.values()) {
            ShadowService shadow = shadowOf(service.get());
            // Looks up the last foreground notification id. After stopForeground there is no
            // notification to show.
            Notification notification = shadow.isForegroundStopped() ? null : shadowOf((NotificationManager)
                    service.get().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(shadow.getLastForegroundNotificationId());
            System.out.println("  " + service.get().getClass().getSimpleName() + " foreground: "
                    + !shadow.isForegroundStopped() + (notification == null ? ", no notification" : ""));
            if (notification == null) continue;
            if (notification.contentIntent != null) {
                System.out.println("  opens: " + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
            }
            // The expanded layout is preferred over the normal one.
            RemoteViews layout = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
            if (layout == null) continue;
            // Inflates the RemoteViews into real views so texts can be read and clicks performed.
            View view = layout.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
            printTexts(view);
            // "content" sends the notification's own intent. An empty tap only prints.
            if ("content".equals(tap)) {
                notification.contentIntent.send();
            } else if (!tap.isEmpty()) {
                // tap is a view id's resource entry name, looked up in the app's package.
                View button = view.findViewById(view.getResources().getIdentifier(tap, "id", view.getContext().getPackageName()));
                System.out.println("  tap " + tap + ": " + (button.performClick() ? "sent" : "no click action"));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private void updateAndTap(String widget, JSONObject prefs) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // clear() keeps prefs from an earlier widget line from leaking in. Every value is stored
        // as a string.
        SharedPreferences.Editor editor = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE).edit().clear();
        if (prefs != null) {
            for (Iterator<String> keys = prefs.keys(); keys.hasNext(); ) {
                String key = keys.next();
                editor.putString(key, prefs.getString(key));
            }
        }
        editor.commit();
        Class<? extends android.appwidget.AppWidgetProvider> provider =
                (Class<? extends android.appwidget.AppWidgetProvider>) Class.forName("com.draretra.aigrammar.widget." + widget);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(provider, R.layout.widget_daily_sentence);
        View view = widgets.getViewFor(id);
        printTexts(view);
        // Any activity this opens is delivered by hostAndroid after the step.
        view.findViewById(R.id.widget_root).performClick();
    }

    private static void printFiles(File file) throws Exception {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) printFiles(child);
        } else if (file.exists()) {
            System.out.println("  file " + file.getName() + " (" + file.length() + " bytes)");
            if (file.getName().endsWith(".log")) System.out.print(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }

    private static void printTexts(View view) {
        // A hidden view prints only its id name, and its children are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": hidden");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Colour is printed as 8 hex digits of ARGB, for example opaque red as #FFFF0000.
            System.out.printf("  %s: \"%s\" colour #%08X%n", view.getResources().getResourceEntryName(view.getId()),
                    text.getText(), text.getCurrentTextColor());
        } else if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            // A drawable not made from a resource, such as a bitmap loaded from a file, has no
            // resource id, so its size is printed instead.
            int resource = image == null ? 0 : shadowOf(image).getCreatedFromResId();
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": " + (image == null ? "none" : resource > 0
                    ? "resource " + view.getResources().getResourceEntryName(resource)
                    : "bitmap " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight()));
        } else if (view instanceof ViewGroup) {
            // Only view groups are reported as clickable. The widget root is one.
            if (view.hasOnClickListeners()) System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": clickable");
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Each reply that came since, and each message to Dart, cut to 400 characters. */
    private void printToDart() {
        for (Iterator<Map.Entry<Reply, String>> it = pending.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Reply, String> reply = it.next();
            // Replies still waiting stay pending, to be printed after a later line.
            if (reply.getKey().text.equals("no reply")) continue;
            System.out.println(cut("  reply to " + reply.getValue() + ": " + reply.getKey().text));
            it.remove();
        }
        for (BinaryMessenger.ToDart message : new ArrayList<>(BinaryMessenger.received)) {
            System.out.println(cut("  to Dart: " + message.channel + " " + message.kind + " " + Reply.show(message.value)));
        }
        BinaryMessenger.received.clear();
    }

    private static String cut(String text) {
        // For example, a 450-character line prints its first 400 characters and "…".
        return text.length() > 400 ? text.substring(0, 400) + "…" : text;
    }

    /** Android's part of the microphone: each AudioRecord records this 16 kHz mono PCM once, in real time. */
    public static void feedMicrophone(byte[] pcm) {
        // One source per AudioRecord, so each recording starts from the beginning of pcm. Because
        // the provider is asked on every read, the map keeps each stream's position.
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new HashMap<>(); // asked on every read
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> {
            ByteArrayInputStream input = new ByteArrayInputStream(pcm);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                    try {
                        // 16 kHz of 16-bit mono is 32,000 bytes per second, or 32 bytes per ms. A
                        // 3,200-byte read therefore sleeps 100 ms.
                        Thread.sleep(size / 32); // as fast as a microphone records
                    } catch (InterruptedException e) {
                        // An interrupted read returns no bytes.
                        return 0;
                    }
                    // At the end of pcm, read gives -1. The clamp makes it read as 0 bytes.
                    return Math.max(0, input.read(audioData, offset, size));
                }
            };
        }));
    }

    /** JSON values as the Dart codec hands them over: maps, lists, strings, numbers, booleans, null. */
    static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(plain(((JSONArray) json).get(i)));
            return list;
        }
        // JSONObject.NULL becomes Java null. Strings, numbers and booleans pass through unchanged.
        return json == JSONObject.NULL ? null : json;
    }
}
