/*
 * Drives the settings menu as a user would: PreferencesMenuTest.open gives a framework
 * PreferenceFragment, and some of its entries start PrefsCompat_Activity, whose AndroidX screen
 * fragment holds the custom preferences. Row views are created by laying out the list, then seek
 * bars, list dialogs, time pickers, checkboxes and a text dialog are operated. Each result is
 * checked in the default SharedPreferences, which all tests share.
 */
package ir.sellario.cryptowake2.custom_preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.SeekBar;
import android.widget.TimePicker;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.settings.SettingsStore;
import ir.sellario.cryptowake2.preferences_menu.Preferences_Menu;
import ir.sellario.cryptowake2.preferences_menu.PreferencesMenuTest;
import ir.sellario.cryptowake2.preferences_menu.PrefsCompat_Activity;

@RunWith(RobolectricTestRunner.class)
public class CustomPreferencesTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Opens the AndroidX screen a settings-menu entry leads to. */
    private static PrefsCompat_Activity.Screen compatScreen(Class<?> section, String key) {
        PreferenceFragment fragment = PreferencesMenuTest.open(section);
        // Clicking the entry only records the start of PrefsCompat_Activity; the next line reads
        // that intent back.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
        PrefsCompat_Activity activity = Robolectric.buildActivity(PrefsCompat_Activity.class, next).setup().get();
        // Lets the pending fragment transaction run so the screen can be found in
        // android.R.id.content.
        shadowOf(Looper.getMainLooper()).idle();
        return (PrefsCompat_Activity.Screen) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static View row(PrefsCompat_Activity.Screen screen, String key) {
        RecyclerView list = screen.getListView();
        // The AndroidX preference adapter can map a key to its adapter position.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        // A RecyclerView binds rows only during layout, so it scrolls and lays out at 480 by 800
        // before asking for the view holder; without this the holder is null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Collects every match, the root included, in depth-first order, so callers can rely on the
     * position of each match in the list.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        return out;
    }

    /** The user drags the bar to a spot and lets go. */
    private static void drag(View row, int progress) {
        SeekBar bar = find(row, SeekBar.class, new ArrayList<>()).get(0);
        // Replays a touch the way the bar reports one: start tracking, a change marked as from the
        // user, then stop tracking.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void seekBarsFontsAndTimesTakeTheUsersValueAndPersistIt() {
        PrefsCompat_Activity.Screen background = compatScreen(Preferences_Menu.Prefs_1contents_16background.class, "Open_Background_Effects");
        drag(row(background, "Background_Blur_Amount"), 12);
        assertEquals(12, prefs.getInt("Background_Blur_Amount", -1));
        // Persisting alone is not enough; the value must also come back through SettingsStore.
        SettingsStore.loadPrefs(RuntimeEnvironment.getApplication()); // as the AOD reloads before it shows
        assertEquals(12, SettingsStore.backgroundBlurAmount);

        PrefsCompat_Activity.Screen looks = compatScreen(Preferences_Menu.Prefs_1contents.class, "Open_Looks");
        looks.findPreference("Clock_Font").performClick();
        androidx.appcompat.app.AlertDialog fonts = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // With a null view, position 3 and id 3 pick the fourth entry of the font list.
        fonts.getListView().performItemClick(null, 3, 3); // BarlowCondensed, FjallaOne, JD-LCD-Rounded, Jura
        assertEquals("fonts/Jura.ttf", prefs.getString("Clock_Font", null));
        // The summary shows the bare name while the stored value keeps the folder and the .ttf
        // suffix.
        assertEquals("Jura", looks.findPreference("Clock_Font").getSummary().toString());

        drag(row(looks, "Media_BG_Opacity"), 200);
        assertEquals(200, prefs.getInt("Media_BG_Opacity", -1));

        looks.findPreference("Weather_Refresh_Delay").performClick();
        TimePickerDialog every = (TimePickerDialog) ShadowDialog.getLatestDialog();
        every.updateTime(1, 30);
        every.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 1 hour 30 minutes is stored as minutes: 1 × 60 + 30 = 90, and the summary shows it as
        // 01:30.
        assertEquals(90, prefs.getInt("Weather_Refresh_Delay", -1));
        assertEquals("01:30", looks.findPreference("Weather_Refresh_Delay").getSummary().toString());

        PrefsCompat_Activity.Screen battery = compatScreen(Preferences_Menu.Prefs_5powersaving_1app.class, "Open_Night_Hours");
        battery.findPreference("Night_Power_Saving_Time").performClick();
        // Idled so that the dialog opened by the click exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog night = ShadowDialog.getLatestDialog();
        // The pickers come back in layout order: the first one holds the start of the night, the
        // second its end.
        List<TimePicker> pickers = find(night.getWindow().getDecorView(), TimePicker.class, new ArrayList<>());
        pickers.get(0).setHour(23);
        pickers.get(0).setMinute(15);
        pickers.get(1).setHour(5);
        pickers.get(1).setMinute(45);
        ((androidx.appcompat.app.AlertDialog) night).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Start and end are joined by a comma; the hour 5 is not zero-padded, while the minutes
        // keep two digits.
        assertEquals("23:15,5:45", prefs.getString("Night_Power_Saving_Time", null));
    }

    @Test
    public void seekValueOutOfRangeIsHeldAtTheBarsEnd() {
        PrefsCompat_Activity.Screen background = compatScreen(Preferences_Menu.Prefs_1contents_16background.class, "Open_Background_Effects");
        ((CustomSeekBarPrefCompat) background.findPreference("Background_Dark_Amount")).setSeekValue(99);
        assertEquals(25, prefs.getInt("Background_Dark_Amount", -1));
        ((CustomSeekBarPrefCompat) background.findPreference("Background_Dark_Amount")).setSeekValue(-4);
        assertEquals(0, prefs.getInt("Background_Dark_Amount", -1));
    }

    @Test
    public void checkboxSettingAndTimeZonePreferencesPersist() {
        PreferenceFragment notifications = PreferencesMenuTest.open(Preferences_Menu.Prefs_1contents_7notifications.class);
        CheckboxSettingPreference alerts = (CheckboxSettingPreference) notifications.findPreference("Notifications_Enabled");
        // Builds the framework row so that the checkbox inside it can be tapped directly.
        View row = alerts.getView(null, notifications.getListView());
        row.findViewById(android.R.id.checkbox).performClick();
        assertTrue(prefs.getBoolean("Notifications_Enabled", false));
        // Tapping the row, not its checkbox, opens the nested settings, and the check after it
        // shows this leaves the stored true unchanged.
        alerts.performClick(notifications.getPreferenceScreen()); // the row leads to its settings
        shadowOf(Looper.getMainLooper()).idle();
        boolean shown = false;
        // Scans all fragments of the activity's framework FragmentManager for the nested
        // notifications settings screen.
        for (android.app.Fragment f : notifications.getActivity().getFragmentManager().getFragments())
            shown |= f instanceof Preferences_Menu.Prefs_1contents_7notifications_1settings;
        assertTrue(shown);
        assertTrue(prefs.getBoolean("Notifications_Enabled", false));

        PreferenceFragment contents = PreferencesMenuTest.open(Preferences_Menu.Prefs_1contents.class);
        AutoCompletePreference zone = (AutoCompletePreference) contents.findPreference("WorldTime_TimeZone_1");
        zone.performClick(contents.getPreferenceScreen());
        zone.getEditText().setText("Europe/Paris");
        ((AlertDialog) zone.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Europe/Paris", prefs.getString("WorldTime_TimeZone_1", null));
    }
}
