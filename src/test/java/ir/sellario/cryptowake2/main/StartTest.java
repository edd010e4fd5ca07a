/*
 * Follows a first start from the splash screen into MainActivity with no settings loaded. It
 * checks that MainActivity loads settings from their defaults, starts Service_Initial, and opens
 * the Get_Permissions wizard.
 */
package ir.sellario.cryptowake2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.SettingsStore;
import ir.sellario.cryptowake2.main.Permission_Activities.Get_Permissions;
import ir.sellario.cryptowake2.services.Service_Initial;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainActivityWithSettingsLoadedFromTheDefaults() {
        // These statics outlive any one activity, so they are cleared first; the later assertions
        // then show that MainActivity itself loaded the settings and restored the retry count.
        SettingsStore.settingsInstance = null;
        SettingsStore.networkFetchRetries = 0;
        SpalshscreenActivity splash = Robolectric.buildActivity(SpalshscreenActivity.class).setup().get();
        // A touch, given here as a null event, moves the splash screen on to the next screen.
        splash.onTouchEvent(null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(SettingsStore.settingsInstance);
        assertEquals(3, SettingsStore.networkFetchRetries); // Network_Fetch_Retries' default
        // a fresh install: the AOD is on by default, so the keep-alive service starts, and the
        // permission wizard opens
        assertEquals(Service_Initial.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals(Get_Permissions.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
