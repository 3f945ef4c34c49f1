/*
 * Builds the fun-scene widget from fs_* preferences: title and subtitle text, an optional color
 * applied to both, and a scene image decoded from a stored file path. When no image loads, a
 * bundled drawable is shown instead. A tap carries the fs_topic_id value as the topic id through
 * the base class's link.
 */
package com.draretra.aigrammar.widget

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import com.draretra.aigrammar.R
import java.io.File

class FunSceneWidget : BaseSmallWidget() {

    override fun getLinkHost(): String = "fun_scene"

    /**
     * The base class appends this value to the click URI only when it is non-empty.
     */
    override fun getTopicIdKey(): String = "fs_topic_id"

    override fun renderViews(context: Context, prefs: SharedPreferences): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.widget_fun_scene)

        // Scene title
        prefs.getString("fs_scene_title", null)?.takeIf { it.isNotEmpty() }?.let {
            views.setTextViewText(R.id.widget_scene_title, it)
        }

        // Scene subtitle
        prefs.getString("fs_scene_subtitle", null)?.takeIf { it.isNotEmpty() }?.let {
            views.setTextViewText(R.id.widget_scene_subtitle, it)
        }

        // Text color (single color, applied to both title and subtitle)
        val textColorHex = prefs.getString("fs_content_color", "") ?: ""
        if (textColorHex.isNotEmpty()) {
            // Color.parseColor throws on strings it cannot read, so a bad value becomes null and
            // the layout's default colors stay; "#FF8800" would parse.
            runCatching { Color.parseColor(textColorHex) }.getOrNull()?.let { textColor ->
                views.setTextColor(R.id.widget_scene_title, textColor)
                views.setTextColor(R.id.widget_scene_subtitle, textColor)
            }
        }

        // Image from the fs_image path, if the file exists
        val imagePath = prefs.getString("fs_image", "") ?: ""
        var bitmap: Bitmap? = null

        if (imagePath.isNotEmpty()) {
            val file = File(imagePath)
            if (file.exists()) {
                // Decoded with 600 px bounds so the bitmap handed to RemoteViews stays small. A
                // decode failure returns null and falls through to the drawable.
                bitmap = decodeSampledBitmap(imagePath, MAX_BG_DIMEN_PX, MAX_BG_DIMEN_PX)
            }
        }

        if (bitmap != null) {
            views.setImageViewBitmap(R.id.widget_scene_image, bitmap)
        } else {
            // Static fallback when no image could be loaded
            views.setImageViewResource(R.id.widget_scene_image, R.drawable.widget_preview_scene)
        }
        // The image view is made visible in both branches, so it shows either the loaded bitmap or
        // the fallback.
        views.setViewVisibility(R.id.widget_scene_image, View.VISIBLE)

        return views
    }
}
