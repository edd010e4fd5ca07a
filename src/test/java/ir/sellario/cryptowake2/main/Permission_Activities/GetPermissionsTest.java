/*
 * Runs the first-run permission wizard as MainActivity launches it, and checks that its pager
 * advances only as permissions are granted. Grants are made through Robolectric shadows; comeBack
 * then pauses and resumes the wizard so it checks them again, as on return from a settings screen.
 * slide and button read the wizard's state from its window: the pager through a tree search, and
 * buttons by their visible text. Pressing DONE stores Initialized and returns to MainActivity,
 * which then stays open.
 */
package ir.sellario.cryptowake2.main.Permission_Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import app.settings.SettingsStore;
import ir.sellario.cryptowake2.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GetPermissionsTest {

    private Application app;
    private ActivityController<Get_Permissions> controller;
    private Get_Permissions wizard;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Declared before any activity is built, so every check of the feature during the test
        // sees telephony present.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    }

    private void startWizardFromMain() {
        // On a fresh store MainActivity must start the wizard straight away; that intent is reused
        // to build the wizard.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Get_Permissions.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(Get_Permissions.class, next).setup();
        wizard = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user comes back from a settings screen or the permission dialog. */
    private void comeBack() {
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Index of the wizard's current page, with 0 for the first slide.
     */
    private int slide() {
        return findPager(wizard.getWindow().getDecorView()).getCurrentItem();
    }

    /**
     * Returns null when no shown view carries the text, which is how the locked-slide test checks
     * for NEXT.
     */
    private View button(String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        wizard.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0); // only shown views are found
    }

    /**
     * Depth-first search from the given view; returns the first ViewPager met, or null if the tree
     * has none.
     */
    private static ViewPager findPager(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ViewPager p = findPager(g.getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    @Test
    public void firstRunWizardMovesOnWithEachGrantAndDoneOpensMain() {
        startWizardFromMain();
        assertEquals(0, slide());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // Only one resume follows both grants, so the wizard must move past more than one slide in
        // a single check.
        comeBack();
        assertEquals(2, slide()); // overlay and write settings granted: on to phone state

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        comeBack();
        assertEquals(3, slide());

        // Listing the app's listener service in enabled_notification_listeners grants notification
        // access; on the next resume the wizard turns Notifications_Alerts on.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/ir.sellario.cryptowake2.services.Service_NotificationListener");
        comeBack();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("Notifications_Alerts", false));
        
        // DONE must store Initialized, start MainActivity and finish the wizard.
        button("DONE").performClick();
        assertTrue(prefs.getBoolean("Initialized", false));
        Intent back = shadowOf(wizard).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(wizard.isFinishing());
        // Building MainActivity from that intent loads Initialized into SettingsStore, so it does
        // not start the wizard again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertTrue(SettingsStore.initialized);
        assertFalse(main.isFinishing()); // no second run of the wizard
    }

    @Test
    public void deniedOverlayKeepsTheFirstSlideLocked() {
        startWizardFromMain();
        // With nothing granted, coming back leaves slide 0 showing no NEXT button.
        comeBack();
        assertEquals(0, slide());
        assertEquals(null, button("NEXT"));
        controller.recreate(); // a rotation rebuilds the slides from their saved state
        wizard = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, slide());
        // Initialized stays false while the wizard is incomplete, also after recreation.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Initialized", false));
    }
}
