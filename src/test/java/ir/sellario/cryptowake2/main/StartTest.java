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

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainActivityWithSettingsLoaded() {
        SpalshscreenActivity splash = Robolectric.buildActivity(SpalshscreenActivity.class).setup().get();
        splash.onTouchEvent(null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(SettingsStore.settingsInstance);
        // defaults from loadPrefs: the AOD is off until the user turns it on, the wizard not done
        assertEquals(false, SettingsStore.initialized);
        assertEquals(3, SettingsStore.networkFetchRetries);
    }
}
