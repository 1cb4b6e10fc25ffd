/*
 * Each widget update makes the icon of every placed instance of this provider open
 * ActivityAverageExposure when tapped.
 */
package com.quarivel.lightmeter.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.quarivel.lightmeter.ActivityAverageExposure;
import com.quarivel.lightmeter.R;

public class AverageWidgetHandler extends AppWidgetProvider {
    /**
     * Class responsible for handling the on-screen widget
     */

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName thisWidget = new ComponentName(context, AverageWidgetHandler.class);
        // One RemoteViews is built before the loop and reused, so every widget receives the same
        // layout and click binding.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.sensor_widget_layout);
        // Every instance of this provider is looked up here, and the passed appWidgetIds is not
        // used.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int widgetId : allWidgetIds) {

            //when clicked, launch the stand alone activity to load this widget
            Intent iSetting = new Intent(context, ActivityAverageExposure.class);
            // Request code 0 with an identical intent gives the same PendingIntent on each pass.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    iSetting, 0);

            //the click is registered on the icon view
            remoteViews.setOnClickPendingIntent(R.id.icon, pendingIntent);

            // Pushes the shared views to this widget instance.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
