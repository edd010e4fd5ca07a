/*
 * Ends the AOD session when the user gets past the lock screen: it sends Service_AOD an
 * UnlockAction start and marks the service as no longer running. USER_PRESENT is ignored when
 * ReceiverScreenStatus found no secure lock, and also inside the screen-on debounce window. Other
 * actions are not debounced.
 */
package ir.sellario.cryptowake2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ir.sellario.cryptowake2.services.Service_AOD;

import java.util.Objects;

import app.settings.SettingsStore;

public class ReceiverScreenUnlock extends BroadcastReceiver {

    private static String tag = "ReceiverScreenUnlock";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(tag, "~~~~~~~~~~~~~~ OnReceive Unlock Broadcast ~~~~~~~~~~~~~~");
        if (intent.getAction() != null){
            Log.d(tag, "Intent Action: " + intent.getAction());
        }
        if (intent.getDataString() != null){
            Log.d(tag, "Intent DataString: " + intent.getDataString());
        }
        if (intent.getPackage() != null){
            Log.d(tag, "Intent Package: " + intent.getPackage());
        }
        if (intent.getExtras() != null){
            Log.d(tag, "Intent Extras: "+intent.getExtras().toString());
        }
        Log.d(tag, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

        // Screen Unlocked detected.

        if (Objects.requireNonNull(intent.getAction()).equals(Intent.ACTION_USER_PRESENT) && SettingsStore.noLockSecurity)
            return;

        long now = System.currentTimeMillis();

        // The same debounce as in ReceiverScreenStatus, applied here only to USER_PRESENT.
        if ((SettingsStore.lastScreenOnTime + SettingsStore.screenOnReceiverDelay) > now && intent.getAction().equals("android.intent.action.USER_PRESENT") )
        {
            Log.e(tag, "Ignored SCREEN_ON broadcast! delay not met. (" + tag + ")");
            return;
        }

        // Set before the service is told, so the wake-up path in ReceiverScreenStatus sees the
        // session as stopped by command.
        SettingsStore.stoppedByCommand = true;

        // The unlock command goes only to a service marked as running.
        if (SettingsStore.runningInBackground)
        {
            Intent pushIntent = new Intent(context, Service_AOD.class);
            pushIntent.putExtra("UnlockAction", true);
            pushIntent.putExtra("CALLER_CLASS", tag);
            context.startService(pushIntent);
        }

        // Cleared whether or not the service was running, so the next screen off skips the wake-up
        // path and goes through the normal start gates.
        SettingsStore.runningInBackground = false;
    }
}
