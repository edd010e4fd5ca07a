/*
 * Keeps SettingsStore.powerConnected in step with battery broadcasts: true while the status extra
 * reads charging or full, false otherwise.
 */
package ir.sellario.cryptowake2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import app.settings.SettingsStore;

public class xReceiverPowerConnection extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ReceiverPowerConnection", "@@ Power-A Received.");
        // A broadcast without a status extra yields -1, which counts as unplugged.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = false;
        // Full counts as connected, so a charged phone left on the charger stays marked plugged. A
        // plugged device whose status is neither charging nor full is recorded as unplugged.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL)
        {
            isCharging = true;
        }
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        if (isCharging)
        {
            Log.d("==> Receiver", "xReceiverPowerConnection: PLUGGED");
            SettingsStore.powerConnected = true;
        }
        else
        {
            Log.d("==> Receiver", "xReceiverPowerConnection: UNPLUGGED");
            SettingsStore.powerConnected = false;
        }
    }
}
