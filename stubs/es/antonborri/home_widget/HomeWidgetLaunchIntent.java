// Replacement for the home_widget Flutter package's HomeWidgetLaunchIntent (a Flutter package, not
// served): the PendingIntent that opens the given activity with the given data.
package es.antonborri.home_widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class HomeWidgetLaunchIntent {
    public static final String HOME_WIDGET_LAUNCH_ACTION = "es.antonborri.home_widget.action.LAUNCH";

    private HomeWidgetLaunchIntent() {
    }

    public static <T extends Activity> PendingIntent getActivity(Context context, Class<T> activityClass, Uri uri) {
        Intent intent = new Intent(context, activityClass);
        intent.setData(uri);
        intent.setAction(HOME_WIDGET_LAUNCH_ACTION);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
