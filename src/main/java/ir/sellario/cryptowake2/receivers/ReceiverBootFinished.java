/*
 * Restarts the app's initial service after the device finishes booting, but only while the stored
 * AOD switch is on. The switch is the default-preferences key Service_AOD_Enabled, which
 * ReceiverNotifButtons sets to false and the widget provider reads.
 */
package ir.sellario.cryptowake2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import ir.sellario.cryptowake2.services.Service_Initial;

public class ReceiverBootFinished extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("==> Receivers", "ReceiverBootFinished");

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.w(this.getClass().getSimpleName(), "Starting service at boot...");
            final Intent pushIntent = new Intent(context, Service_Initial.class);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key counts as enabled, so on a fresh install the service starts at the
            // first boot.
            boolean AOD_Enabled = sharedPref.getBoolean("Service_AOD_Enabled", true);
            if (AOD_Enabled) {
                if (context != null) {
                    Log.w(this.getClass().getSimpleName(), "Starting OK.");
                    // From Android 8.0 a service started from the background must be started as a
                    // foreground service; older versions use plain startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(pushIntent);
                    } else {
                        context.startService(pushIntent);
                    }
                } else {
                    Log.w(this.getClass().getSimpleName(), "Null Context !!!");
                }
            }
        }
    }
}
