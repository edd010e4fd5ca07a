/*
 * Flips the stored AOD switch from the home-screen widget in a single pass through onCreate, then
 * stops itself. First it clears the app's notifications and restarts Service_Initial. Then it
 * reads Service_AOD_Enabled, writes the opposite value, stops or starts Service_Initial to match
 * and repaints the widget's toggle text and color. The Quick Settings tile picks up the new value
 * the next time it starts listening.
 */
package ir.sellario.cryptowake2.services;

import androidx.core.content.ContextCompat;

import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.receivers.ReceiverWidgetProvider;

public class Service_Widget_Toggle extends Service {
    private Intent initialIntent;
    boolean debug = false;
    private void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
    /**
     * Stops and then starts Service_Initial with plain startService; the toggle below then decides
     * whether it keeps running.
     */
    private void restartService(){
        stopService(initialIntent);
        startService(initialIntent);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        if (debug) Log.d("Widget2","onCreate");
        initialIntent = new Intent(this, Service_Initial.class);
        cancelNotifications();
        restartService();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        RemoteViews appWidgetView = new RemoteViews(getPackageName(), R.layout.widget_layout);
        ComponentName watchWidget = new ComponentName(this, ReceiverWidgetProvider.class);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editPref = PreferenceManager.getDefaultSharedPreferences(this).edit();

        // A missing key counts as enabled, so the first use turns AOD off.
        if(pref.getBoolean("Service_AOD_Enabled", true)){
            if (debug) Log.d("Widget2","Service_AOD_Enabled: true");
            editPref.putBoolean("Service_AOD_Enabled", false).apply();
            stopService(new Intent(this, Service_Initial.class));
            appWidgetView.setTextColor(R.id.toggle,ContextCompat.getColor(this,R.color.WidgetOff));
            appWidgetView.setTextViewText(R.id.toggle, "AOD\nOFF");

        } else {
            if (debug) Log.d("Widget2","Service_AOD_Enabled: false");
            editPref.putBoolean("Service_AOD_Enabled", true).apply();
            Intent i = new Intent(this, Service_Initial.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)getApplicationContext().startForegroundService(i);
            else startService(i);
            appWidgetView.setTextColor(R.id.toggle,ContextCompat.getColor(this,R.color.WidgetOn));
            appWidgetView.setTextViewText(R.id.toggle, "AOD\nON");
        }
        // Applied through the provider's ComponentName, so every placed widget instance shows the
        // new state.
        appWidgetManager.updateAppWidget(watchWidget, appWidgetView);
        // Stopping right away means the next start request creates the service again and runs one
        // more toggle.
        stopSelf();
    }
}
