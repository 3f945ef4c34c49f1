/*
 * Shows the speaking practice widget. Its title and content come from the sp_title and sp_content
 * preference strings, and a tap opens the app through the speaking_practice link with no topic id.
 */
package com.draretra.aigrammar.widget

import android.content.Context
import android.content.SharedPreferences
import android.widget.RemoteViews
import com.draretra.aigrammar.R

class SpeakingPracticeWidget : BaseSmallWidget() {

    override fun getLinkHost(): String = "speaking_practice"

    override fun renderViews(context: Context, prefs: SharedPreferences): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.widget_speaking_practice)
        prefs.getString("sp_title", null)?.takeIf { it.isNotEmpty() }?.let {
            // A missing or empty value leaves the layout's own text in place.
            views.setTextViewText(R.id.widget_title, it)
        }
        prefs.getString("sp_content", null)?.takeIf { it.isNotEmpty() }?.let {
            views.setTextViewText(R.id.widget_content, it)
        }
        return views
    }
}
