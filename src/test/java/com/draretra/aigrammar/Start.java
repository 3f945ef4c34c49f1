package com.draretra.aigrammar;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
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
 * {"files": path} (lists the files under this path of the app's external files folder, printing .log files).
 * It prints each reply, each call the platform makes to Dart and each event.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private ActivityController<MainActivity> controller;

    @Test
    public void play() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.jsonl")),
                StandardCharsets.UTF_8);
        BinaryMessenger.received.clear();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        if (!lines.isEmpty() && new JSONObject(lines.get(0)).has("launch")) {
            launch.setData(Uri.parse(new JSONObject(lines.remove(0)).getString("launch")));
        }
        launch.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        System.out.println("> MainActivity started with " + launch.getDataString());
        printToDart();
        for (String line : lines) {
            if (line.trim().isEmpty()) continue;
            System.out.println("> " + line);
            step(new JSONObject(line));
            shadowOf(Looper.getMainLooper()).idle();
            printToDart();
        }
    }

    private void step(JSONObject line) throws Exception {
        BinaryMessenger messenger = controller.get().getFlutterEngine().getDartExecutor();
        if (line.has("channel")) {
            Reply reply = new Reply();
            messenger.callFromDart(line.getString("channel"), line.getString("method"), plain(line.opt("args")), reply);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("  reply: " + reply.text);
        } else if (line.has("listen")) {
            System.out.println("  listening: " + messenger.listenFromDart(line.getString("listen"), plain(line.opt("args"))));
        } else if (line.has("widget")) {
            updateAndTap(line.getString("widget"), line.optJSONObject("prefs"));
        } else if (line.has("files")) {
            printFiles(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), line.getString("files")));
        } else if (line.has("intent")) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(line.getString("intent"))));
        }
    }

    @SuppressWarnings("unchecked")
    private void updateAndTap(String widget, JSONObject prefs) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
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
        view.findViewById(R.id.widget_root).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("  tap opens: " + (opened == null ? null : opened.getComponent().getClassName() + " " + opened.getDataString()));
        if (opened != null) controller.newIntent(opened);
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
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.printf("  %s: \"%s\" colour #%08X%n", view.getResources().getResourceEntryName(view.getId()),
                    text.getText(), text.getCurrentTextColor());
        } else if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            int resource = shadowOf(image).getCreatedFromResId();
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": " + (resource != -1
                    ? "resource " + view.getResources().getResourceEntryName(resource)
                    : "bitmap " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void printToDart() {
        for (BinaryMessenger.ToDart message : BinaryMessenger.received) System.out.println("  to Dart: " + message.channel + " " + message.kind + " " + Reply.show(message.value));
        BinaryMessenger.received.clear();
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
        return json == JSONObject.NULL ? null : json;
    }
}
