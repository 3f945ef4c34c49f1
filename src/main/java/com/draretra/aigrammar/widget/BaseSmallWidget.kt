package com.draretra.aigrammar.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.RemoteViews
import com.draretra.aigrammar.MainActivity
import com.draretra.aigrammar.R
import es.antonborri.home_widget.HomeWidgetLaunchIntent

abstract class BaseSmallWidget : AppWidgetProvider() {

    protected abstract fun getLinkHost(): String
    protected abstract fun renderViews(context: Context, prefs: SharedPreferences): RemoteViews

    /** Prefs key of the topic id; null when the widget has no topic. */
    protected open fun getTopicIdKey(): String? = null

    companion object {
        const val PREFS_NAME = "HomeWidgetPreferences"
        /**
         * Requested width and height for decodeSampledBitmap; the chosen sampling keeps both
         * decoded sides at or above the requested size.
         */
        const val MAX_BG_DIMEN_PX = 600

        /** Decode bitmap with sampling so RemoteViews / drawable limits are not exceeded. */
        fun decodeSampledBitmap(path: String, reqWidth: Int, reqHeight: Int): Bitmap? = runCatching {
            // First pass reads only the image bounds. A non-positive size means the file could not
            // be decoded, and any thrown exception also ends as null through runCatching.
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, opts)
            if (opts.outWidth <= 0 || opts.outHeight <= 0) return@runCatching null
            opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight)
            opts.inJustDecodeBounds = false
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888
            BitmapFactory.decodeFile(path, opts)
        }.getOrNull()

        private fun calculateInSampleSize(opts: BitmapFactory.Options, reqW: Int, reqH: Int): Int {
            val h = opts.outHeight
            val w = opts.outWidth
            var inSampleSize = 1
            // An image that already fits is decoded at full size.
            if (h <= reqH && w <= reqW) return 1
            val halfH = h / 2
            val halfW = w / 2
            // Doubles the sample size while the halved image still meets both bounds. For
            // 2400x1800 with 600x600, the halves are 1200 and 900: 1 passes, 2 fails (450 < 600),
            // so 2 is returned and the result is 1200x900.
            while (halfH / inSampleSize >= reqH && halfW / inSampleSize >= reqW) {
                inSampleSize *= 2
            }
            return inSampleSize
        }
    }

    final override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        for (widgetId in appWidgetIds) {
            // renderViews runs once per widget id, so each update gets its own RemoteViews.
            val views = renderViews(context, prefs)

            // Click intent opening MainActivity with the widget host and optional topicId.
            val topicId = getTopicIdKey()?.let { prefs.getString(it, "") ?: "" } ?: ""
            val baseUri = "smallwidget://${getLinkHost()}?homeWidget=true"
            val uriString = if (topicId.isNotEmpty()) "$baseUri&topicId=$topicId" else baseUri
            val pendingIntent = HomeWidgetLaunchIntent.getActivity(
                context,
                MainActivity::class.java,
                Uri.parse(uriString)
            )
            // The click is bound to the root view, so a tap anywhere on the widget opens the app.
            views.setOnClickPendingIntent(R.id.widget_root, pendingIntent)

            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }
}
