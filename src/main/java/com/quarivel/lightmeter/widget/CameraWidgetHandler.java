/*
 * App-widget provider that makes every placed camera widget open LauncherCameraMeter when its icon
 * is tapped. It looks up all of its own widget ids instead of only the ones passed in, and applies
 * one shared RemoteViews to each.
 */
package com.quarivel.lightmeter.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.quarivel.lightmeter.launcher.LauncherCameraMeter;

import lightmeter.hardware.lightsensor.R;

public class CameraWidgetHandler extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName thisWidget = new ComponentName(context, CameraWidgetHandler.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_camera);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int widgetId : allWidgetIds) {
            Intent i = new Intent(context,  LauncherCameraMeter.class);
            i.setData(Uri.parse("meter://camera"));
            // NEW_TASK is needed to start an activity from the widget's non-activity context.
            // CLEAR_TOP reuses a running instance by closing the activities above it.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every pass,
            // updated in place rather than duplicated.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteViews.setOnClickPendingIntent(R.id.icon_camera, pendingIntent);

            // Tell the widget to update
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
