/*
 * Tests the settings menu and provides helpers that other tests call. open builds Preferences_Menu
 * showing one fragment without headers. tick clicks a preference in the Contents section and
 * returns the intent it starts. choose picks a ListPreference value through its dialog. The tests
 * check that MainActivity's menu item opens the header view, and that each named fragment opens
 * with a known preference. They also check that the entries of four sections, and every header
 * with an intent, start the expected screens, each one resolvable by the package manager.
 */
package ir.sellario.cryptowake2.preferences_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.main.MainActivity;
import ir.sellario.cryptowake2.main.Wizard_UnlockTrigger_Act;

@RunWith(RobolectricTestRunner.class)
public class PreferencesMenuTest {

    /** Opens the menu the way NotificationHelper and Select_Background_Image do. */
    public static PreferenceFragment open(Class<?> fragment) {
        // EXTRA_SHOW_FRAGMENT together with EXTRA_NO_HEADERS makes PreferenceActivity show just
        // that fragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Preferences_Menu.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        Preferences_Menu menu = Robolectric.buildActivity(Preferences_Menu.class, intent).setup().get();
        // The fragment is matched by exact class, so a subclass is not found; if no fragment
        // matches, the AssertionError ends the calling test.
        for (Fragment f : menu.getFragmentManager().getFragments()) {
            if (f.getClass() == fragment) return (PreferenceFragment) f;
        }
        throw new AssertionError(fragment.getSimpleName() + " not shown");
    }

    /** Ticks a box of the Contents section as a user does; returns the screen that opens, if one does. */
    public static Intent tick(String key) {
        PreferenceFragment contents = open(Preferences_Menu.Prefs_1contents.class);
        contents.findPreference(key).performClick(contents.getPreferenceScreen());
        // getNextStartedActivity returns null when the click starts nothing, so callers then
        // receive null.
        return shadowOf(contents.getActivity()).getNextStartedActivity();
    }

    /** Picks a value of a list in the Contents section as a user does: the list's dialog, then its entry. */
    public static void choose(String key, String value) {
        PreferenceFragment contents = open(Preferences_Menu.Prefs_1contents.class);
        ListPreference list = (ListPreference) contents.findPreference(key);
        list.performClick(contents.getPreferenceScreen());
        // the dialog drawn, as a user sees it; its dismissal after the tap stores the value
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The item is chosen by the index of the value among the list's entry values.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(list.findIndexOfValue(value));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void mainActivityMenuOpensTheSettingsMenu() {
        // Marked as initialized so that the next activity started after the menu click is the
        // settings menu.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("Initialized", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Preferences_Menu.class.getName(), next.getComponent().getClassName());
        Preferences_Menu menu = Robolectric.buildActivity(Preferences_Menu.class, next).setup().get();
        // Built without a fragment extra, the menu shows its headers.
        assertTrue(menu.hasHeaders());
    }

    @Test
    public void eachNamedFragmentOpensThroughItsCallersIntent() {
        assertNotNull(open(Preferences_Menu.Prefs_1contents_7notifications.class).findPreference("Notifications_Enabled"));
        assertNotNull(open(Preferences_Menu.Prefs_1contents_7notifications_1settings.class).findPreference("Notifications_Remove_Original"));
        assertNotNull(open(Preferences_Menu.Prefs_1contents_16background.class).findPreference("Background_Enabled"));
        assertNotNull(open(Preferences_Menu.Prefs_5powersaving_1app.class).findPreference("Power_Saving_Mode"));
    }

    /**
     * Walks the groups depth first and keeps only leaf preferences that carry an intent; entries
     * that act only through a listener are not collected.
     */
    private static void collect(android.preference.PreferenceGroup group, java.util.List<Preference> out) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p instanceof android.preference.PreferenceGroup) collect((android.preference.PreferenceGroup) p, out);
            else if (p.getIntent() != null) out.add(p);
        }
    }

    @Test
    public void entriesOpenTheScreensThatHaveNoOtherCaller() throws Exception {
        java.util.Set<String> opened = new java.util.TreeSet<>();
        for (Class<?> section : new Class<?>[]{Preferences_Menu.Prefs_1contents.class,
                Preferences_Menu.Prefs_1contents_7notifications.class,
                Preferences_Menu.Prefs_1contents_16background.class, Preferences_Menu.Prefs_5powersaving.class}) {
            PreferenceFragment fragment = open(section);
            java.util.List<Preference> entries = new java.util.ArrayList<>();
            collect(fragment.getPreferenceScreen(), entries);
            for (Preference entry : entries) {
                entry.performClick(fragment.getPreferenceScreen());
                Intent started = shadowOf(fragment.getActivity()).getNextStartedActivity();
                // Each entry is labeled by its simple class name followed by " key=value" for each
                // extra. For example, Styles_Activity with TYPE set to CLOCKS gives
                // "Styles_Activity TYPE=CLOCKS". The checks below match these labels exactly, so
                // any extra added to an intent changes its label.
                String target = started.getComponent().getClassName();
                String extra = "";
                if (started.getExtras() != null)
                    for (String key : started.getExtras().keySet()) extra += " " + key + "=" + started.getExtras().get(key);
                opened.add(target.substring(target.lastIndexOf('.') + 1) + extra);
                Class.forName(target); // in the build, and the manifest lets it open
                assertNotNull(target, RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0));
            }
        }
        for (String editor : new String[]{"Crypto", "Fx", "Stock", "Mining", "Wallet", "WorldTime", "API_Keys"})
            assertTrue(editor, opened.contains("Add_" + editor + "_Activity"));
        for (String type : new String[]{"CLOCKS", "BATTERY", "WEATHER", "MEDIA", "UNLOCKZONE", "DASHBOARD", "NOTIFICATION", "BACKGROUNDS", "THEMES"})
            assertTrue(type, opened.contains("Styles_Activity TYPE=" + type));
        // The four shortcut entries are told apart only by their Shortcut_number extra, from 1 to
        // 4.
        for (int n = 1; n <= 4; n++)
            assertTrue(opened.contains("Shortcut_Picker_Activity Shortcut_number=" + n));
        assertTrue(opened.contains("Select_Background_Image INTERNAL_JOB=IMAGE_PICKER"));
        assertTrue(opened.contains("Select_Background_Image INTERNAL_JOB=WALLPAPER_PICKER"));
        for (String screen : new String[]{"Blacklist_Picker_Activity", "Wizard_UnlockTrigger_Act", "Location_Permission_Activity",
                "Recording_Permission_Activity", "Storage_Permission_Activity"})
            assertTrue(screen, opened.contains(screen));

        // Headers are loaded from prefs_headers directly, and only those with an intent are
        // clicked; every started activity is then drained into the set. The set must equal the two
        // named classes exactly, so a header that opens any other screen makes the test fail.
        java.util.List<PreferenceActivity.Header> headers = new java.util.ArrayList<>();
        Preferences_Menu menu = Robolectric.buildActivity(Preferences_Menu.class).setup().get();
        menu.loadHeadersFromResource(R.xml.prefs_headers, headers);
        for (PreferenceActivity.Header header : headers) if (header.intent != null) menu.onHeaderClick(header, 0);
        java.util.Set<String> fromHeaders = new java.util.HashSet<>();
        for (Intent i; (i = shadowOf(menu).getNextStartedActivity()) != null; ) fromHeaders.add(i.getComponent().getClassName());
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(Wizard_UnlockTrigger_Act.class.getName(),
                "ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity")), fromHeaders);
    }
}
