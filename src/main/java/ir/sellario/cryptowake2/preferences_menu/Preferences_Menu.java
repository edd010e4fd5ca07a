package ir.sellario.cryptowake2.preferences_menu;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import java.util.List;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.custom_preferences.CheckboxSettingPreference;

/**
 * The settings menu. Without extras it lists its sections (headers); callers open one section
 * directly with EXTRA_SHOW_FRAGMENT (a nested class name below) and EXTRA_NO_HEADERS. The settings
 * are written to the default preferences, which SettingsStore.loadPrefs reads at its next reload.
 * Settings held by AndroidX preferences (seek bars, fonts, times) sit on PrefsCompat_Activity
 * screens opened from these sections.
 */
public class Preferences_Menu extends PreferenceActivity {

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.prefs_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return Prefs_1contents.class.getName().equals(fragmentName)
                || Prefs_1contents_7notifications.class.getName().equals(fragmentName)
                || Prefs_1contents_7notifications_1settings.class.getName().equals(fragmentName)
                || Prefs_1contents_16background.class.getName().equals(fragmentName)
                || Prefs_5powersaving.class.getName().equals(fragmentName)
                || Prefs_5powersaving_1app.class.getName().equals(fragmentName);
    }

    /** What the AOD shows: widget switches, unlock triggers, assistant, editors, styles. */
    public static class Prefs_1contents extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs_1contents);
        }
    }

    /** Notifications mirrored on the AOD. */
    public static class Prefs_1contents_7notifications extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs_1contents_7notifications);
            ((CheckboxSettingPreference) findPreference("Notifications_Enabled"))
                    .setCheckboxChangeListener(new NotificationsCheckboxListener(this));
        }
    }

    /** Notification filters and the Full-Pack "Also Remove Original Notification". */
    public static class Prefs_1contents_7notifications_1settings extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs_1contents_7notifications_1settings);
        }
    }

    /** The AOD background: image, wallpaper, built-in backgrounds, effects. */
    public static class Prefs_1contents_16background extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs_1contents_16background);
        }
    }

    /** Battery and power saving. */
    public static class Prefs_5powersaving extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs_5powersaving);
        }
    }

    /** The automatic power-saving modes (normal, night, low battery). */
    public static class Prefs_5powersaving_1app extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs_5powersaving_1app);
        }
    }
}
