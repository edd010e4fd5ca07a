/*
 * Drives two picker screens as a user would: the app picker for the second unlock shortcut, and
 * the notification blacklist picker. Each test opens its picker through MenuEntry.intent with a
 * settings page and an entry title. It then taps a row by its text through tapRow, and checks the
 * preferences the picker wrote and that the picker finished. The shortcut test goes on to open the
 * AOD overlay and tap the stored shortcut's icon, so it also checks that the saved package name is
 * what the overlay launches.
 */
package ir.sellario.cryptowake2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.sellario.cryptowake2.AodOverlay;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.preferences_menu.Preferences_Menu;

@RunWith(RobolectricTestRunner.class)
public class PickerActivitiesTest {

    /**
     * Robolectric gives each test a new application, so the preference files both tests read start
     * empty.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    // lays the list out and taps the row whose text is label
    private static void tapRow(RecyclerView list, String label) {
        // RecyclerView creates row views only during layout, so without this exact measure and
        // layout getChildCount would stay 0 and every call would end in the AssertionError below.
        // Only rows that fit in the 2000-pixel height become children and can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The label must match the whole text exactly; if two rows share a label, the first
            // child in layout order is clicked.
            if (label.equals(((TextView) row.findViewById(R.id.app_item_label)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void pickingAnAppForShortcut2StoresItAndATapOnItsIconOnTheAodStartsIt() throws Exception {
        // The last assertion expects Inbox to be the component started from the AOD, so the
        // package is installed and Inbox is given the MAIN/LAUNCHER filter as its launch activity.
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = mail.packageName;
        mail.applicationInfo.nonLocalizedLabel = new android.text.SpannedString("Mail"); // a styled label, as some apps have
        shadowOf(context.getPackageManager()).installPackage(mail);
        ComponentName inbox = new ComponentName(mail.packageName, "com.example.mail.Inbox");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(inbox);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(inbox, launcher);

        // setup() runs create, start and resume, so the picker has begun loading its list before
        // the wait below.
        Shortcut_Picker_Activity picker = Robolectric.buildActivity(Shortcut_Picker_Activity.class,
                MenuEntry.intent(Preferences_Menu.Prefs_1contents.class, "Shortcut 2 app")).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycleView);
        // AppListTask lists the apps on a worker thread and hands them over on the main thread
        for (long end = System.currentTimeMillis() + 5000; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        tapRow(list, "Mail");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The entry title chose slot 2, so only the Shortcut2 key may hold the package; the
        // Shortcut1 check proves slot 1 was left empty.
        assertEquals("com.example.mail", prefs.getString("Unlock_Shortcut2_Src", ""));
        assertEquals("", prefs.getString("Unlock_Shortcut1_Src", ""));
        assertTrue(picker.isFinishing());

        // Only shortcut 2's switch is passed to start, so the overlay is expected to hold a
        // SHORTCUT2 view and no SHORTCUT1 view.
        View aod = AodOverlay.start("Unlock_Shortcut2_Enabled");
        assertNull(aod.findViewWithTag("SHORTCUT1"));
        aod.findViewWithTag("SHORTCUT2").performClick();
        AodOverlay.idle();
        // After the click is processed, the overlay must be gone (root is null) and the next
        // started activity must be Inbox.
        assertNull(AodOverlay.root());
        assertEquals(inbox, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void removingOneOfTwoBlacklistedNotificationsKeepsTheOther() {
        // keys as the notification listener stores them: StatusBarNotification keys
        SharedPreferences blacklist = context.getSharedPreferences("Blacklisted_Notifs", Context.MODE_PRIVATE);
        // Each value is the label kept for that key. The row is then found by its key text,
        // because tapRow matches the row's text exactly.
        blacklist.edit().putString("0|com.example.mail|7|null|10123", "Mail")
                .putString("0|com.example.chat|3|null|10124", "Chat").commit();

        Blacklist_Picker_Activity picker = Robolectric.buildActivity(Blacklist_Picker_Activity.class,
                MenuEntry.intent(Preferences_Menu.Prefs_1contents_7notifications.class, "Blacklisted notifications")).setup().get();
        tapRow(picker.findViewById(R.id.blacklist_recycleView), "0|com.example.mail|7|null|10123");
        picker.findViewById(R.id.fab_select_blacklist).performClick();

        // Exactly one entry must remain, and it must be the untapped one with its value intact.
        assertEquals(1, blacklist.getAll().size());
        assertEquals("Chat", blacklist.getString("0|com.example.chat|3|null|10124", null));
        assertTrue(picker.isFinishing());
    }
}
