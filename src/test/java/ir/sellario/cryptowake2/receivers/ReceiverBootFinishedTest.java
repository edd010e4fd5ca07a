/*
 * Checks the boot and battery handling of the receivers through real broadcasts. After a boot
 * broadcast, Service_Initial must be running only when Service_AOD_Enabled is true.
 * Battery-changed broadcasts must then set SettingsStore.powerConnected from their status extra.
 * The send helper delivers a broadcast, idles the main looper and runs ServiceHost, in that order.
 */
package ir.sellario.cryptowake2.receivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.SettingsStore;
import ir.sellario.cryptowake2.ServiceHost;
import ir.sellario.cryptowake2.services.Service_Initial;

@RunWith(RobolectricTestRunner.class)
public class ReceiverBootFinishedTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Receivers run on the main looper, so idling it is what delivers the intent; ServiceHost.run
     * comes after so that services the receiver started exist before the test looks them up.
     */
    private void send(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.run();
    }

    @Test
    public void bootRestartsTheKeepAliveServiceOnlyWhenTheAodIsOn() throws Exception {
        // commit writes synchronously, so the value is stored before the broadcast is handled.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Service_AOD_Enabled", false).commit();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(ServiceHost.get(Service_Initial.class));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Service_AOD_Enabled", true).commit();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(ServiceHost.get(Service_Initial.class));
    }

    @Test
    public void keepAliveServiceFollowsTheChargingState() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Service_AOD_Enabled", true).commit();
        // The boot with the AOD on comes first, so the keep-alive service is running when the
        // battery broadcasts follow.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertTrue(SettingsStore.powerConnected);
        // A discharging status must turn the flag back off, not just leave it as it was.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertFalse(SettingsStore.powerConnected);
    }
}
