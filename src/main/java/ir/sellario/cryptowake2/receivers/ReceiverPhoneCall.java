/*
 * Follows phone-call broadcasts and relays the call state and number to Service_AOD's assistant
 * widget. The first block only logs phone-state extras. The first switch turns the state extra
 * into a numeric CallerState (0 idle, 1 ringing, 2 off hook), or, for an outgoing-call broadcast,
 * stores the dialled number in a static field. The second switch turns CallerState into a service
 * command and state texts in SettingsStore. The command is sent only when
 * SettingsStore.runningInBackground is true.
 */
package ir.sellario.cryptowake2.receivers;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import ir.sellario.cryptowake2.services.Service_AOD;

import java.util.Objects;

import app.settings.SettingsStore;

public class ReceiverPhoneCall extends BroadcastReceiver {
    /**
     * Static, so the value is kept across receiver instances.
     */
    private static String contactNumber;
    String tag;

    /**
     * Returns false as soon as one listed permission is denied, and true otherwise. Below Android
     * 6.0, or with a null context or array, it returns true without checking, since runtime
     * permissions start at 6.0.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        tag = this.getClass().getSimpleName();

        if (SettingsStore.debugLogging) {
            Log.d(tag, "CallerID, Intent Action: " + intent.getAction());
        }

        // Logging only: the state and number read here are locals that go out of scope at the end
        // of this block.
        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            String state;
            String incomingNumber;

            state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                Log.i(tag, "Inside Extra state off hook");
                incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                Log.i(tag, "Outgoing Number : " + incomingNumber);

            } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                Log.i(tag, "Inside EXTRA_STATE_RINGING");

                incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                Log.i(tag, "incoming number : " + incomingNumber);

            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                Log.i(tag, "Inside EXTRA_STATE_IDLE");

            }
        }

        // Defaults for the switches below. An ACTION_NEW_OUTGOING_CALL broadcast leaves
        // CallerState at 0, so it is later reported as IDLE with the PHONE_CALL_ENDED command.
        String CallerID = "Unknown Caller";
        String Career_ID = "Career_ID : NA";
        String ServiceFunction = "";
        String PhoneNumber;
        int CallerState = 0;

        switch (intent.getAction()) {
            case Intent.ACTION_NEW_OUTGOING_CALL: {
                Bundle bundle = intent.getExtras();
                Objects.requireNonNull(bundle);
                contactNumber = bundle.getString(Intent.EXTRA_PHONE_NUMBER);
                if (SettingsStore.debugLogging) {
                    Log.d(this.getClass().getSimpleName(), "CallerID, Contact Number (A2): " + contactNumber);
                }
            }
            break;
            // The state string sets CallerState: IDLE gives 0, RINGING gives 1 and OFFHOOK gives
            // 2; any other string leaves the default 0.
            case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                Bundle bundle = intent.getExtras();
                Objects.requireNonNull(bundle);
                String callerState = bundle.getString(TelephonyManager.EXTRA_STATE);
                if (callerState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    CallerState = 0;
                    if (SettingsStore.debugLogging) {
                        Log.d(this.getClass().getSimpleName(), "CallerID, State:" + CallerState + " IDLE");
                    }
                } else if (callerState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    CallerState = 2;
                    PhoneNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    if (SettingsStore.debugLogging) {
                        Log.d(this.getClass().getSimpleName(), "CallerID, State:" + CallerState + " OFFHOOK. Outgoing No:" + PhoneNumber);
                    }
                } else if (callerState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    CallerState = 1;
                    PhoneNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    if (SettingsStore.debugLogging) {
                        Log.d(this.getClass().getSimpleName(), "CallerID, State:" + CallerState + " RINGING. Incoming No:" + PhoneNumber);
                    }
                }
                break;
        }

        // Read again for every action; it is null when the broadcast carries no incoming-number
        // extra, and it becomes "Unknown #" before it is sent.
        PhoneNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

        // The carrier extra exists only from Android 9; on older versions the "Career_ID : NA"
        // text stays and appears only in the debug log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Career_ID = intent.getExtras().getString(TelephonyManager.EXTRA_CARRIER_ID);
        }

        // Turns the state code into SettingsStore texts and a service command. For example, a
        // RINGING broadcast with READ_CONTACTS granted sets stateText5 to "RINGING", sets
        // stateText6 to the number and selects SHOW_CALLER_WITH_CONTACT_PERM.
        switch (CallerState) {
            case 1: // RINGING (Incoming Call)
                SettingsStore.stateText5 = "RINGING";
                SettingsStore.stateText6 = PhoneNumber;
                // Before Android 6.0 permissions are granted at install, so the else branch takes
                // the contact path directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
                        CallerID = "Not Implemented";
                        SettingsStore.stateText7 = CallerID;
                        ServiceFunction = "SHOW_CALLER_WITH_CONTACT_PERM";
                    } else {
                        ServiceFunction = "SHOW_CALLER_NO_CONTACT_PERM";
                    }
                } else {
                    CallerID = "Not Implemented";
                    SettingsStore.stateText7 = CallerID;
                    ServiceFunction = "SHOW_CALLER_WITH_CONTACT_PERM";
                }
                break;
            // A call in progress sends the same command as idle, PHONE_CALL_ENDED, but records
            // OFFHOOK and the number in SettingsStore.
            case 2: // OFFHOOK (Current Call)
                SettingsStore.stateText5 = "OFFHOOK";
                SettingsStore.stateText6 = PhoneNumber;
                ServiceFunction = "PHONE_CALL_ENDED";
                break;
            // Only stateText5 changes here, so stateText6 keeps the last number stored.
            case 0: // IDLE (Call Ended)
                SettingsStore.stateText5 = "IDLE";
                ServiceFunction = "PHONE_CALL_ENDED";
                break;
        }

        // The SettingsStore texts above are updated either way; only the command to the service
        // depends on this flag.
        if (SettingsStore.runningInBackground) {
            Intent serviceIntent = new Intent(context, Service_AOD.class);
            if (PhoneNumber == null) {
                PhoneNumber = "Unknown #";
            }
            serviceIntent.putExtra("TO_WIDGET", "ASSISTANT");
            serviceIntent.putExtra("COMMAND", ServiceFunction);
            serviceIntent.putExtra("CALLER_NO", PhoneNumber);
            serviceIntent.putExtra("CALLER_NAME", CallerID);
            context.startService(serviceIntent);
        }

        if (SettingsStore.debugLogging) {
            Log.i(tag, "CallerID, PHONE CALL No:" + PhoneNumber + " Name:" + CallerID + " CID:" + Career_ID);
        }
    }
}
