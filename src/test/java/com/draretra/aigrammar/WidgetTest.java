/*
 * Renders three home-screen widget providers under Robolectric and checks what they show. Each
 * case writes string values into the HomeWidgetPreferences store, has the shadow AppWidgetManager
 * create a widget and return its view, then reads texts, colour and image back. tap clicks the
 * widget root, asserts that the click started MainActivity, and returns that intent's data uri.
 * update clears the store first, so values from one widget never leak into the next in the same
 * test.
 */
package com.draretra.aigrammar;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretra.aigrammar.widget.DailySentenceWidget;
import com.draretra.aigrammar.widget.FunSceneWidget;
import com.draretra.aigrammar.widget.SpeakingPracticeWidget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * prefs alternate key and value, each stored as a string; every provider is created with the
     * daily sentence layout passed as its initial layout.
     */
    private View update(Class<? extends AppWidgetProvider> provider, String... prefs) {
        android.content.SharedPreferences.Editor editor =
                context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE).edit().clear();
        // Steps by two: "ds_title", "Today", "ds_content", "Carpe diem" writes two entries; an odd
        // count would throw ArrayIndexOutOfBoundsException on prefs[i + 1].
        for (int i = 0; i < prefs.length; i += 2) editor.putString(prefs[i], prefs[i + 1]);
        editor.commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        return widgets.getViewFor(widgets.createWidget(provider, R.layout.widget_daily_sentence));
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String tap(View view) {
        view.findViewById(R.id.widget_root).performClick();
        // The click must have started an activity, or opened is null here.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        return opened.getDataString();
    }

    @Test
    public void dailyAndSpeakingRenderPrefsKeepDefaultsAndOpenTheApp() {
        View daily = update(DailySentenceWidget.class, "ds_title", "Today", "ds_content", "Carpe diem");
        assertEquals("Today", text(daily, R.id.widget_title));
        assertEquals("Carpe diem", text(daily, R.id.widget_content));
        assertEquals("smallwidget://daily_sentence?homeWidget=true", tap(daily));

        // sp_title is set but empty and sp_content is absent, yet both lines show the string
        // resources, so the test expects an empty value to count as missing.
        View speaking = update(SpeakingPracticeWidget.class, "sp_title", "");
        assertEquals(context.getString(R.string.widget_speaking_name), text(speaking, R.id.widget_title));
        assertEquals(context.getString(R.string.widget_speaking_default_content), text(speaking, R.id.widget_content));
        assertEquals("smallwidget://speaking_practice?homeWidget=true", tap(speaking));
    }

    @Test
    public void funSceneAppliesColourImageAndTopic() throws Exception {
        File image = folder.newFile("scene.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 40x30 PNG, so the test can check that the widget decoded the file rather than
            // falling back to the preview drawable.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View scene = update(FunSceneWidget.class, "fs_scene_title", "Cafe", "fs_scene_subtitle", "Order",
                "fs_content_color", "#FF0000", "fs_image", image.getPath(), "fs_topic_id", "42");
        assertEquals("Cafe", text(scene, R.id.widget_scene_title));
        assertEquals("Order", text(scene, R.id.widget_scene_subtitle));
        // 0xFFFF0000 is opaque red, the ARGB form of "#FF0000".
        assertEquals(0xFFFF0000, ((TextView) scene.findViewById(R.id.widget_scene_subtitle)).getCurrentTextColor());
        assertEquals(40, ((BitmapDrawable) ((ImageView) scene.findViewById(R.id.widget_scene_image)).getDrawable()).getBitmap().getWidth());
        // fs_topic_id "42" is carried into the uri as topicId=42.
        assertEquals("smallwidget://fun_scene?homeWidget=true&topicId=42", tap(scene));

        // Fallback case: an unparseable colour and a missing image file, with no titles and no
        // topic id set.
        View fallback = update(FunSceneWidget.class, "fs_content_color", "not a colour", "fs_image", "/no/such.png");
        assertEquals(context.getString(R.string.widget_scene_default_title), text(fallback, R.id.widget_scene_title));
        // White text, the default title and the widget_preview_scene resource are what the test
        // expects when the values are unusable.
        assertEquals(0xFFFFFFFF, ((TextView) fallback.findViewById(R.id.widget_scene_title)).getCurrentTextColor());
        assertEquals(R.drawable.widget_preview_scene, shadowOf(
                ((ImageView) fallback.findViewById(R.id.widget_scene_image)).getDrawable()).getCreatedFromResId());
        // Only the end is checked; without fs_topic_id no topicId parameter follows
        // homeWidget=true.
        assertTrue(tap(fallback).endsWith("fun_scene?homeWidget=true"));
    }
}
