package ir.sellario.cryptowake2.preferences_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PreferencesMenuTest {

    /** Opens the menu the way NotificationHelper and Select_Background_Image do. */
    static PreferenceFragment open(Class<?> fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Preferences_Menu.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        Preferences_Menu menu = Robolectric.buildActivity(Preferences_Menu.class, intent).setup().get();
        for (Fragment f : menu.getFragmentManager().getFragments()) {
            if (f.getClass() == fragment) return (PreferenceFragment) f;
        }
        throw new AssertionError(fragment.getSimpleName() + " not shown");
    }

    @Test
    public void mainActivityMenuOpensTheSettingsMenu() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("Initialized", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Preferences_Menu.class.getName(), next.getComponent().getClassName());
        Preferences_Menu menu = Robolectric.buildActivity(Preferences_Menu.class, next).setup().get();
        assertTrue(menu.hasHeaders());
    }

    @Test
    public void eachNamedFragmentOpensThroughItsCallersIntent() {
        assertNotNull(open(Preferences_Menu.Prefs_1contents_7notifications.class).findPreference("Notifications_Enabled"));
        assertNotNull(open(Preferences_Menu.Prefs_1contents_7notifications_1settings.class).findPreference("Notifications_Remove_Original"));
        assertNotNull(open(Preferences_Menu.Prefs_1contents_16background.class).findPreference("Background_Enabled"));
        assertNotNull(open(Preferences_Menu.Prefs_5powersaving_1app.class).findPreference("Power_Saving_Mode"));
    }
}
