/*
 * A Robolectric test of fingerprint unlock on the AOD. It grants the fingerprint permission, makes
 * the shadow sensor report hardware with one enrolled print and sends a charged battery. It
 * enables the AOD and fingerprint unlock in the default preferences, then starts MainActivity and
 * turns the screen off. After waiting out SettingsStore.fingerprintRegisterDelay on the main
 * looper, it feeds a failed match and then a successful one. After each it checks whether the
 * overlay root and SettingsStore.runningInBackground are still set.
 */
package ir.sellario.cryptowake2.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import app.settings.SettingsStore;
import ir.sellario.cryptowake2.AodOverlay;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.ServiceHost;
import ir.sellario.cryptowake2.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FingerprintUnlockTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aMatchingFingerprintUnlocksTheAodAndAFailedOneDoesNot() throws Exception {
        // The permission, sensor and battery state are all put in place before MainActivity is
        // built, so they already hold when the app starts.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        FingerprintManager fingerprints = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        sensor.setIsHardwareDetected(true);
        // One default fingerprint counts as an enrolled print, so the device reports that at least
        // one print exists.
        sensor.setDefaultFingerprints(1);
        // A sticky broadcast stays with the system, so a receiver registered later for
        // ACTION_BATTERY_CHANGED still gets it; 80 out of a scale of 100 reads as 80%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // commit() writes synchronously, so both flags are stored before the activity starts
        // below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("Service_AOD_Enabled", true).putBoolean("Unlock_By_Fingerprint", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceHost.run();
        // The main looper is idled so the screen-off receiver runs, and ServiceHost.run() is
        // called again before the overlay root is required.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.run();
        assertNotNull(AodOverlay.root());
        // Main-looper time is moved forward by exactly the configured delay, and only then are
        // match results fed to the sensor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SettingsStore.fingerprintRegisterDelay));

        // A rejected print must leave the overlay up and the app still flagged as running in the
        // background.
        sensor.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.run();
        assertNotNull(AodOverlay.root());
        assertTrue(SettingsStore.runningInBackground);

        // A matching print must remove the overlay root and clear the background flag.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.run();
        assertNull(AodOverlay.root());
        assertFalse(SettingsStore.runningInBackground);
    }
}
