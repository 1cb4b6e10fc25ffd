package com.quarivel.lightmeter.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.quarivel.lightmeter.ActivitySensorMeter;
import com.quarivel.lightmeter.R;

public class CalcWidget extends AppWidgetProvider {
    /**
     * Class responsible for handling the on-screen widget
     */

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        //the class name of the widget class
        ComponentName thisWidget = new ComponentName(context, CalcWidget.class);

        //the layout of the remote views
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_calc);

        // Uses every placed instance of this provider rather than the passed ids, so each one gets
        // the click handler.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int widgetId : allWidgetIds) {

            //when clicked, launch the stand alone activity to load this widget
            Intent iSetting = new Intent(context, ActivitySensorMeter.class);
            // The intent and request code never change, so every widget opens the same activity
            // via one shared PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    iSetting, 0);

            //the click is registered on the icon view
            remoteViews.setOnClickPendingIntent(R.id.icon, pendingIntent);

            // The same view set goes to each id.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
