/*
 * Shows the daily sentence widget. Its title and content come from the ds_title and ds_content
 * preference strings, and a tap opens the app through the daily_sentence link with no topic id.
 */
package com.draretra.aigrammar.widget

import android.content.Context
import android.content.SharedPreferences
import android.widget.RemoteViews
import com.draretra.aigrammar.R

class DailySentenceWidget : BaseSmallWidget() {

    override fun getLinkHost(): String = "daily_sentence"

    override fun renderViews(context: Context, prefs: SharedPreferences): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.widget_daily_sentence)

        // Text
        prefs.getString("ds_title", null)?.takeIf { it.isNotEmpty() }?.let {
            // A missing or empty value leaves the layout's own text unchanged.
            views.setTextViewText(R.id.widget_title, it)
        }
        prefs.getString("ds_content", null)?.takeIf { it.isNotEmpty() }?.let {
            views.setTextViewText(R.id.widget_content, it)
        }

        return views
    }
}
