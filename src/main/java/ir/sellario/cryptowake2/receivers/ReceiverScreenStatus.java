/*
 * Reacts to screen on and off broadcasts, mainly by deciding whether to start Service_AOD when the
 * screen turns off. Each broadcast refreshes SettingsStore, runs a one-time instant-lock probe and
 * records the screen state. On screen off it reads the battery level and passes a chain of gates:
 * a pending wake-up job, a one-shot skip flag, the disable switches, the start block and a battery
 * floor. It then chooses how to start the service from the no-trigger option, the keyguard and the
 * lock security. Screen on only clears SettingsStore.startBlocked.
 */
package ir.sellario.cryptowake2.receivers;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import androidx.preference.PreferenceManager;

import ir.sellario.cryptowake2.services.Service_AOD;

import java.util.Objects;

import device.BatteryLevel;
import device.LockSecurity;

import app.settings.SettingsStore;

public class ReceiverScreenStatus extends BroadcastReceiver {
    /**
     * Starts as UNKNOWN. An action that is neither screen on nor screen off leaves it unchanged,
     * so neither branch at the end may run.
     */
    private String screenState = "UNKNOWN";
    private SharedPreferences usagePrefs;
    private SharedPreferences.Editor usageEditor;
    private SharedPreferences.Editor instantLockEditor;
    /**
     * Static and assigned in onReceive, so the static helper below logs with whatever value the
     * last broadcast set.
     */
    private static String tag;

    /**
     * Optionally starts the service with UnlockAction, then turns the screen on through a wake
     * lock; any exception is printed and swallowed.
     */
    private static void startServiceAndWake(Context context, boolean runService) {
        long now = System.currentTimeMillis();

        // Debounce window in milliseconds. For example, with lastScreenOnTime 10000 and a delay of
        // 500, a call at 10300 returns early and a call at 10600 goes ahead.
        if ((SettingsStore.lastScreenOnTime + SettingsStore.screenOnReceiverDelay) > now)
        {
            Log.e(tag, "Ignored SCREEN_ON broadcast! delay not met. (" + tag + ")");
            return;
        }

        try {
            if (runService) {
                Intent pushIntent = new Intent(context, Service_AOD.class);
                pushIntent.putExtra("UnlockAction", true);
                pushIntent.putExtra("CALLER_CLASS", tag);
                context.startService(pushIntent);
            }

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            Objects.requireNonNull(powerManager);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; the two flags
            // are distinct bits, so adding them equals OR-ing them.
            PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK + PowerManager.ACQUIRE_CAUSES_WAKEUP, "CryptoWake:ScreenOnWakeLock");
            // Released straight away because the wake-up happens on acquire; the 600000 ms (10
            // minute) timeout caps the lock only if release is not reached.
            wl.acquire(600000);
            wl.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the service after the delay if the keyguard is still shown.
     */
    private void startAfterUnlockDelay(KeyguardManager keyguardManager, Context context)
    {
        // If the user unlocked during the delay, nothing starts and runningInBackground keeps its
        // value.
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            Log.d(this.getClass().getSimpleName(), "Unlocked_with_Timeout.");

            Intent pushIntent = new Intent(context, Service_AOD.class);
            context.startService(pushIntent);
            // The state "Running_In_Background" is now TRUE.
            SettingsStore.runningInBackground = true;
        }
    }

    /**
     * Read only on the screen-off path; the screen-on branch is what clears the flag.
     */
    private boolean isNotBlocked() {return !SettingsStore.startBlocked;}

    @Override
    public void onReceive(Context context, Intent intent) {
        // Sets the static tag that startServiceAndWake also uses.
        tag = this.getClass().getSimpleName();
        Log.d(tag, "~~~~~~~~~~~~~~ OnReceive Status Broadcast ~~~~~~~~~~~~~~");
        if (intent.getAction() != null) {
            Log.d(tag, "Intent Action: " + intent.getAction());
        }
        if (intent.getDataString() != null) {
            Log.d(tag, "Intent DataString: " + intent.getDataString());
        }
        if (intent.getPackage() != null) {
            Log.d(tag, "Intent Package: " + intent.getPackage());
        }
        if (intent.getExtras() != null) {
            Log.d(tag, "Intent Extras: " + intent.getExtras().toString());
        }
        if (intent.getData() != null) {
            Log.d(tag, "Intent Data: " + intent.getData().toString());
        }
        Log.d(tag, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

        if (context == null) {
            Log.e(tag, "*** Context is Null! ***");
            return;
        }

        // Refreshes SettingsStore before its fields are read below.
        SettingsStore.loadPrefs(context);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean AOD_Enabled = sharedPref.getBoolean("Service_AOD_Enabled", true);
        boolean No_Trigger = SettingsStore.noTrigger;
        int Delayed_Run = SettingsStore.timeDelayedRun;

        // Instant_Lock_Checked lives in this private Usage file, apart from the default
        // preferences.
        usagePrefs = context.getSharedPreferences("Usage", Context.MODE_PRIVATE);
        usageEditor = context.getSharedPreferences("Usage", Context.MODE_PRIVATE).edit();

        // One-time probe. If the keyguard is already up when this broadcast arrives, the device is
        // recorded as locking instantly. With autoEnableOverlayTrick set, the overlay trick is
        // then switched on both in memory and in the preferences.
        if (!usagePrefs.getBoolean("Instant_Lock_Checked", false)) {
            instantLockEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                // For a new receiver instance screenState is still UNKNOWN here, because it is
                // assigned only below.
                Log.d("ReceiverScreenStatus", "SCREEN_LOCK STATUS ::: INSTANT_LOCK Detected (Screen " + screenState + ")");
                instantLockEditor.putBoolean("Instant_Lock_Detected", true).apply();
                if (SettingsStore.autoEnableOverlayTrick) {
                    SettingsStore.enableOverlayTrick = true;
                    instantLockEditor.putBoolean("Enable_Overlay_Trick", true).apply();
                }
            }
            else {
                Log.d("ReceiverScreenStatus", "SCREEN_LOCK STATUS ::: INSTANT_LOCK Not Detected (Screen " + screenState + ")");
            }
            // Set whether or not a lock was found, so later broadcasts skip the probe.
            usageEditor.putBoolean("Instant_Lock_Checked", true).apply();
        }

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // intent.getAction() returns "android.intent.action.SCREEN_OFF"
            screenState = "OFF";
            SettingsStore.screenOn = false;
        }

        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // intent.getAction() returns "android.intent.action.SCREEN_ON"
            screenState = "ON";
            SettingsStore.screenOn = true;
        }

        if (screenState.equals("OFF"))   // Screen Off .........................................................
        {
            Log.d(this.getClass().getSimpleName(), "Screen OFF");
            // Only index 0 of read() is used; it becomes SettingsStore.batteryLevel and is
            // compared with dontRunBatteryPercent.
            BatteryLevel batteryLevelClass = new BatteryLevel(context);
            int[] batteryLevelArr = batteryLevelClass.read();
            int batteryLevel = batteryLevelArr[0];
            SettingsStore.batteryLevel = batteryLevel;
            Log.d(this.getClass().getSimpleName(), "Battery:" + batteryLevel + " Don't Run:" + SettingsStore.dontRunBatteryPercent);

            // A screen off while the service is running and a wake-up job is pending is handled as
            // a wake-up, not a new start, and nothing below runs.
            if (SettingsStore.runningInBackground && !SettingsStore.screenOn && SettingsStore.wakeUpJob)
            {
                Log.e(tag, "WAKE_UP_JOB");

                // With the bug trick on and the service not stopped by command, the screen is
                // woken and held for up to 10 minutes without a service call. Otherwise the helper
                // starts the service with UnlockAction and wakes the screen.
                if (SettingsStore.enableAutoWakeUpBugTrick && !SettingsStore.stoppedByCommand) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    Objects.requireNonNull(pm);
                    PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK + PowerManager.ACQUIRE_CAUSES_WAKEUP, "CryptoWake:ScreenOnWakeLock");
                    wakeLock.acquire(600000);
                    Log.e(tag, "!!! Broadcast ignored because Stopped_by_command is false and Enable_AutoWakeUpBug_Trick is enabled !!!");
                } else {
                    startServiceAndWake(context, true);
                }
                return;
            }

            // One-shot flag: it swallows a single screen off and is reset here.
            if (SettingsStore.skipNextScreenOff) {
                SettingsStore.skipNextScreenOff = false;
                return;
            }

            // Service_AOD_Enabled defaults to true here, as it does in the boot receiver.
            if (SettingsStore.startDisabled || !AOD_Enabled)
                return;

            boolean shouldStart = isNotBlocked();
            Log.d(this.getClass().getSimpleName(), "No_Trigger: " + No_Trigger);
            Log.d(this.getClass().getSimpleName(), "ShouldStart: " + shouldStart);

            // Starts only when not blocked and the battery is strictly above the floor; for
            // example, a floor of 15 lets 16 start but stops 15.
            if (shouldStart && (SettingsStore.batteryLevel > SettingsStore.dontRunBatteryPercent)) {
                Intent pushIntent;

                // With No_Trigger the start depends on the lock state; without it the service
                // starts right away.
                if (No_Trigger) {
                    KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    Log.d(this.getClass().getSimpleName(), "Keyguard_Service: " + keyguardManager.inKeyguardRestrictedInputMode());
                    if (keyguardManager.inKeyguardRestrictedInputMode()) {

                        // Screen is currently locked so start service.
                        pushIntent = new Intent(context, Service_AOD.class);
                    } else {
                        Log.d(this.getClass().getSimpleName(), "LockSecurityEnabled: " + LockSecurity.isEnabled(context));
                        // With no secure lock set, the service starts now, and noLockSecurity
                        // makes ReceiverScreenUnlock ignore USER_PRESENT.
                        if (!LockSecurity.isEnabled(context)) {
                            SettingsStore.noLockSecurity = true;
                            pushIntent = new Intent(context, Service_AOD.class);
                        } else {
                            SettingsStore.noLockSecurity = false;
                            Log.d(this.getClass().getSimpleName(), "Delayed_Run: " + Delayed_Run + " Seconds");
                            // A secure lock that is not engaged yet: Delayed_Run is in seconds, so
                            // 5 becomes 5000 ms. After that delay, startAfterUnlockDelay starts
                            // the service only if the keyguard is then shown.
                            if (Delayed_Run > 0) {
                                int delay = Delayed_Run * 1000; // Milliseconds

                                // new Handler() binds to the current thread's looper, normally the
                                // main thread that runs onReceive, so the callback runs there
                                // after this method has returned.
                                Handler handler = new Handler();
                                handler.postDelayed(() -> startAfterUnlockDelay(keyguardManager, context), delay);

                                return;
                            } else {
                                // With no delay, both unlock flags are reset and the service
                                // starts at once.
                                SettingsStore.unlockRequested = false;
                                SettingsStore.unlockConfirmed = false;
                                pushIntent = new Intent(context, Service_AOD.class);
                                pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    // Brings already running instance of certain activity to the foreground.
                                pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Launches activity in a new task.
                            }
                        }
                    }
                } else {
                    pushIntent = new Intent(context, Service_AOD.class);
                }

                // Each path that reaches this line starts the service and marks it running; the
                // wake-up job check above and ReceiverScreenUnlock read that flag.
                context.startService(pushIntent);
                // The state "Running_In_Background" is now TRUE.
                SettingsStore.runningInBackground = true;
            }
        }
        else if (screenState.equals("ON"))   // Screen On........................................................
        {
            Log.d(tag, "Screen ON");

            // Clearing the block lets the next screen off pass the isNotBlocked gate.
            if (SettingsStore.startBlocked)
                SettingsStore.startBlocked = false;
        }
    }
}
