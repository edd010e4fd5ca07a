/*
 * Draws the home-screen widget's toggle button from the stored Service_AOD_Enabled value and wires
 * its tap to Service_Widget_Toggle. The same RemoteViews is applied to every widget id passed in,
 * so all instances show the same ON or OFF text and colour.
 */
package ir.sellario.cryptowake2.receivers;

import androidx.core.content.ContextCompat;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.services.Service_Widget_Toggle;

public class ReceiverWidgetProvider extends AppWidgetProvider {
    /**
     * Fixed at false, so the update logging below stays off.
     */
    boolean debug = false;

    @Override
    public void onUpdate(Context pContext, AppWidgetManager pAppWidgetManager, int[] pAppWidgetIds) {
        if (debug)
        {
            Log.d("Widget1", "onUpdate");
        }

        RemoteViews remoteViews = new RemoteViews(pContext.getPackageName(), R.layout.widget_layout);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(pContext);
        // A missing key counts as on, as in the boot and screen receivers.
        boolean AOD_Enabled = sharedPref.getBoolean("Service_AOD_Enabled", true);
        Intent intent = new Intent(pContext, Service_Widget_Toggle.class);   // Button executes Intent for Widget-Toggle-Service

        if (AOD_Enabled)
        {
            if (debug) Log.d("Widget1", "Service_AOD_Enabled: true");
            remoteViews.setTextColor(R.id.toggle, ContextCompat.getColor(pContext, R.color.WidgetOn));
            remoteViews.setTextViewText(R.id.toggle, "AOD\nON");
        }
        else
        {
            if (debug) Log.d("Widget1", "Service_AOD_Enabled: false");
            remoteViews.setTextColor(R.id.toggle, ContextCompat.getColor(pContext, R.color.WidgetOff));
            remoteViews.setTextViewText(R.id.toggle, "AOD\nOFF");
        }

        PendingIntent test;
        // FLAG_IMMUTABLE exists from Android 6.0, and Android 12 requires a mutability flag on
        // PendingIntents; older versions pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 0 with the same intent yields a matching PendingIntent on every update,
            // so the tap target stays stable.
            test = PendingIntent.getService(pContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            test = PendingIntent.getService(pContext, 0, intent, 0);
        }
        remoteViews.setOnClickPendingIntent(R.id.toggle, test);

        // Pushes the views to all ids in one call; an empty array redraws nothing.
        pAppWidgetManager.updateAppWidget(pAppWidgetIds, remoteViews);
    }
}
