/*
 * Repaints the home-screen widget's toggle to match the stored Service_AOD_Enabled value, then
 * stops itself without changing that value or starting or stopping any service.
 */
package ir.sellario.cryptowake2.services;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.receivers.ReceiverWidgetProvider;

public class Service_Widget_Updater extends Service {
    boolean debug = false;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Widget3","onCreate");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        RemoteViews appWidgetView = new RemoteViews(getPackageName(), R.layout.widget_layout);
        ComponentName watchWidget = new ComponentName(this, ReceiverWidgetProvider.class);
        // A missing key counts as enabled and shows ON.
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Service_AOD_Enabled", true)){
            if (debug) Log.d("Widget3","Service_AOD_Enabled: true");
            appWidgetView.setTextColor(R.id.toggle, getResources().getColor(R.color.WidgetOn));
            appWidgetView.setTextViewText(R.id.toggle, "AOD\nON");

        } else {
            if (debug) Log.d("Widget3","Service_AOD_Enabled: false");
            appWidgetView.setTextColor(R.id.toggle, getResources().getColor(R.color.WidgetOff));
            appWidgetView.setTextViewText(R.id.toggle, "AOD\nOFF");
        }
        // Applied through the provider's ComponentName, so every placed instance updates; stopSelf
        // follows because onCreate does the whole job.
        appWidgetManager.updateAppWidget(watchWidget, appWidgetView);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Service_Widget_Updater","onDestroy");
    }
}
