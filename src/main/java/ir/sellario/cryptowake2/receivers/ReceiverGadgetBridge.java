/*
 * Turns Gadgetbridge sleep and wear broadcasts into a short state word and forwards it to
 * Service_AOD for the assistant widget. Each of the three known actions maps to its own state
 * name, and any other action keeps "Unknown". The command is sent only while
 * SettingsStore.runningInBackground is true, so nothing reaches the service when it is not marked
 * as running.
 */
package ir.sellario.cryptowake2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ir.sellario.cryptowake2.services.Service_AOD;

import app.settings.SettingsStore;

public class ReceiverGadgetBridge extends BroadcastReceiver {
    String tag;

    @Override
    public void onReceive(Context context, Intent intent) {
        tag = this.getClass().getSimpleName();

        if (SettingsStore.debugLogging) {
            Log.d(tag, "CallerID, Intent Action: " + intent.getAction());
        }

        // Sent unchanged when the action matches none of the cases below.
        String state = "Unknown";

        switch (intent.getAction()) {
            case "nodomain.freeyourgadget.gadgetbridge.FellAsleep":
                state = "FellAsleep";
                break;
            case "nodomain.freeyourgadget.gadgetbridge.WokeUp":
                state = "WokeUp";
                break;
            case "nodomain.freeyourgadget.gadgetbridge.StartNonWear":
                state = "StartNonWear";
                break;
            default:
                break;
        }

        Log.d("GadgetBridge", intent.getAction());
        // The extras address the ASSISTANT widget with the SHOW_GADGET_STATE command; for example,
        // a WokeUp broadcast sends STATE "WokeUp".
        if (SettingsStore.runningInBackground) {
            Intent serviceIntent = new Intent(context, Service_AOD.class);
            serviceIntent.putExtra("TO_WIDGET", "ASSISTANT");
            serviceIntent.putExtra("COMMAND", "SHOW_GADGET_STATE");
            serviceIntent.putExtra("STATE", state);
            context.startService(serviceIntent);
        }
    }
}
