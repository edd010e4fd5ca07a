/*
 * Actions are matched by exact string. The stop path writes both the in-memory SettingsStore flag
 * and the persisted Service_AOD_Enabled key, so the boot receiver and the widget see the same
 * switched-off state.
 */
package ir.sellario.cryptowake2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import ir.sellario.cryptowake2.main.MainActivity;
import ir.sellario.cryptowake2.services.Service_Initial;

import app.settings.SettingsStore;

/**
 * Handles the notification's "stop" and "open" buttons. Both open MainActivity; "stop" also turns
 * the AOD off and stops Service_Initial.
 */
public class ReceiverNotifButtons extends BroadcastReceiver {

    private String tag = this.getClass().getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.v("ReceiverNotifAction", "I Arrived!!!!");
        final SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String ACTION = intent.getAction();

        Intent mainAct;

        if ("stop".equals(ACTION)) {
            Log.v(tag, "Pressed STOP");
            // The stored key matters as well as the runtime flag, because ReceiverBootFinished and
            // the widget read only the stored one.
            SettingsStore.serviceAodEnabled = false;
            sharedpreferences.edit().putBoolean("Service_AOD_Enabled", false).apply();
            context.stopService(new Intent(context, Service_Initial.class));
            mainAct = new Intent(context, MainActivity.class);
        } else if ("open".equals(ACTION)) {
            Log.v(tag, "Pressed OPEN");
            mainAct = new Intent(context, MainActivity.class);
        } else {
            // Any other action is ignored, and no activity is opened.
            return;
        }

        // A receiver's context has no activity task, so the activity must be launched into a new
        // one; without this flag startActivity fails.
        mainAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainAct);
    }
}
