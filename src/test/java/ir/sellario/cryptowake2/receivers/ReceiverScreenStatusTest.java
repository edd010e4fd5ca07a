/*
 * Starts the app, turns the screen off with No_Trigger on, and checks whether and when Service_AOD
 * starts. The helper sends a sticky battery intent, saves the preferences, sets up the keyguard
 * shadow, launches MainActivity and runs its services, and only then sends the screen-off
 * broadcast. In the secure case the test then brings the keyguard up and advances the main looper
 * by the delay. SettingsStore.noLockSecurity is static, so the @After method resets it.
 */
package ir.sellario.cryptowake2.receivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;

import app.settings.SettingsStore;
import ir.sellario.cryptowake2.ServiceHost;
import ir.sellario.cryptowake2.main.MainActivity;
import ir.sellario.cryptowake2.services.Service_AOD;

/** No_Trigger: with a secure lock the AOD waits Time_Delayed_Run seconds for the keyguard; without one it starts at once. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverScreenStatusTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One keyguard shadow is shared by the helper and the test, so a later
     * setinRestrictedInputMode call acts on the same state that the screen-off handling saw.
     */
    private final ShadowKeyguardManager keyguard = shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE));

    private void screenOffWithNoTrigger(boolean secureLock) throws Exception {
        // A sticky battery intent with level 80 out of scale 100 means a component that reads the
        // current battery state gets an 80 % reading rather than none.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Service_AOD_Enabled", true)
                .putBoolean("No_Trigger", true).commit();
        keyguard.setIsDeviceSecure(secureLock);
        // The keyguard starts out not up, so in the secure case the AOD cannot start at screen off
        // and has to wait.
        keyguard.setinRestrictedInputMode(false);
        // The activity and its services are set up before the screen-off broadcast; sending it
        // earlier would find nothing running to react to it.
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceHost.run();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.run();
    }

    @After
    public void freshProcess() {
        SettingsStore.noLockSecurity = false; // a static the next test's process would not have
    }

    @Test
    public void secureLockDelaysTheAodUntilTheKeyguardIsUp() throws Exception {
        screenOffWithNoTrigger(true);
        assertFalse(SettingsStore.noLockSecurity);
        assertNull(ServiceHost.get(Service_AOD.class));

        // Restricted input mode stands for the keyguard being up; it is raised before the looper
        // advances, so the pending delayed check finds it.
        keyguard.setinRestrictedInputMode(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // Time_Delayed_Run defaults to 2
        ServiceHost.run();
        assertNotNull(ServiceHost.get(Service_AOD.class));
        assertTrue(SettingsStore.runningInBackground);
    }

    @Test
    public void noSecureLockStartsTheAodAtOnce() throws Exception {
        screenOffWithNoTrigger(false);
        assertTrue(SettingsStore.noLockSecurity);
        assertNotNull(ServiceHost.get(Service_AOD.class));
    }
}
