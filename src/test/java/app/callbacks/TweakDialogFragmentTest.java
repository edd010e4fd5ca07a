/*
 * Checks when MainActivity shows its instant-lock dialogs. A screen-off broadcast handled while
 * the keyguard is already in restricted input mode records an instant lock. The next activity
 * start then shows the TweakDialogFragment tagged tweak, or the note tagged tweak_on when
 * Auto_Enable_Overlay_Trick let the receiver turn Enable_Overlay_Trick on itself. Each dialog
 * appears on one start only. The steps run in a fixed order: preferences committed, a first start,
 * ServiceHost.run(), the locked keyguard, the broadcast, idling the main looper, then later starts
 * that are checked for the dialog.
 */
package app.callbacks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.SettingsStore;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.ServiceHost;
import ir.sellario.cryptowake2.main.MainActivity;
import ir.sellario.cryptowake2.preferences_menu.PreferencesMenuTest;
import ir.sellario.cryptowake2.preferences_menu.Preferences_Menu;

@RunWith(RobolectricTestRunner.class)
public class TweakDialogFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds and sets up a new MainActivity and runs its pending fragment transactions, so any
     * dialog fragment it adds can be found by tag right away.
     */
    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getFragmentManager().executePendingTransactions();
        return main;
    }

    @Test
    public void instantLockPromptShowsOnceAndFixTurnsTheTweakOn() throws Exception {
        // These are committed before the first start so that the activity finds both flags set.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Service_AOD_Enabled", true)
                .putBoolean("Initialized", true).commit();
        // Before any screen-off there is no instant lock, so the first start shows no prompt.
        assertNull(start().getFragmentManager().findFragmentByTag("tweak"));
        ServiceHost.run();
        // the screen locks at once: the first screen broadcast detects it
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper lets the registered receivers handle the broadcast before the
        // checks run.
        shadowOf(Looper.getMainLooper()).idle();
        // Detecting the instant lock alone leaves the overlay trick off; only the prompt's fix
        // button turns it on below.
        assertFalse(SettingsStore.enableOverlayTrick);

        MainActivity main = start();
        assertNotNull(main.getFragmentManager().findFragmentByTag("tweak"));
        Dialog prompt = ((TweakDialogFragment) main.getFragmentManager().findFragmentByTag("tweak")).getDialog();
        prompt.findViewById(R.id.btn_fix).performClick();
        // The fix writes the preference and also updates the in-memory SettingsStore flag, and
        // both are checked here.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Enable_Overlay_Trick", false));
        assertTrue(SettingsStore.enableOverlayTrick);

        // A third start shows no prompt, because the prompt shows only once.
        assertNull(start().getFragmentManager().findFragmentByTag("tweak"));
    }

    @Test
    public void instantLockWithTheTweakTurnedOnByTheReceiverShowsTheTweakOnNoteOnce() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Service_AOD_Enabled", true)
                .putBoolean("Initialized", true).commit();
        start();
        // ticked in the menu, beside the other settings of how the AOD shows
        PreferenceFragment page = PreferencesMenuTest.open(Preferences_Menu.Prefs_5powersaving.class);
        // Clicking the checkbox preference toggles it on, which lets the receiver switch the tweak
        // on by itself when it detects the instant lock.
        page.findPreference("Auto_Enable_Overlay_Trick").performClick(page.getPreferenceScreen());
        ServiceHost.run();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Enable_Overlay_Trick", false));

        MainActivity main = start();
        // Since the tweak is already on, this start shows the tweak_on note instead of the fix
        // prompt.
        assertNotNull(main.getFragmentManager().findFragmentByTag("tweak_on"));
        assertNull(main.getFragmentManager().findFragmentByTag("tweak"));

        // The note also shows on one start only.
        main = start();
        assertNull(main.getFragmentManager().findFragmentByTag("tweak_on"));
        assertNull(main.getFragmentManager().findFragmentByTag("tweak"));
    }
}
