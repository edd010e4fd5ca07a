package ir.sellario.cryptowake2.preferences_menu;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import java.util.List;

import app.font.PermissionUtils;
import app.settings.SettingsStore;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.custom_preferences.CheckboxSettingPreference;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;
import ir.sellario.cryptowake2.main.Permission_Activities.Calendar_Permission_Activity;
import ir.sellario.cryptowake2.main.Permission_Activities.Sensors_Permission_Activity;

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

    /**
     * A setting that PurchaseManager turns off while its Block_* flag is set can't be switched on:
     * the box stays off and the purchase screen opens with the pack that lifts it, as a locked
     * theme or world clock does. Switching off is always allowed.
     */
    static final Preference.OnPreferenceChangeListener PACK_LOCK = (preference, on) -> {
        String pack = lockingPack(preference.getKey());
        if (!(Boolean) on || pack == null) return true;
        preference.getContext().startActivity(new Intent(preference.getContext(), PurchaseListActivity.class)
                .putExtra("SELECTED", pack));
        return false;
    };

    /** The pack whose lock holds the setting off, or null when nothing locks it. */
    private static String lockingPack(String key) {
        switch (key) {
            case "Crypto_Enabled":
                return SettingsStore.blockWidgetCrypto ? "CRYPTO_PACK" : null;
            case "Chart_Enabled":
                return SettingsStore.blockWidgetCryptoChart ? "CRYPTO_PACK" : null;
            case "Wallet_Enabled":
                return SettingsStore.blockWidgetWallet ? "CRYPTO_PACK" : null;
            case "Mining_Enabled":
                return SettingsStore.blockWidgetMining ? "CRYPTO_PACK" : null;
            case "Stock_Enabled":
                return SettingsStore.blockWidgetStocks ? "STOCK_PACK" : null;
            case "Fx_Enabled":
                return SettingsStore.blockWidgetFx ? "FX_PACK" : null;
            case "Forecast_Enabled":
                return SettingsStore.blockWidgetForecast ? "WEATHER_PACK" : null;
            default: // Notifications_Remove_Original, Notification_Show_Sticky
                return SettingsStore.blockNotificationsExtra ? "FULL_PACK" : null;
        }
    }

    /** What the AOD shows: widget switches, unlock triggers, assistant, editors, styles. */
    public static class Prefs_1contents extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs_1contents);
            // switched on as SettingsStore2 does: without the permission its screen asks and writes
            // the setting; the pedometer's screen also restarts Service_Initial, which registers
            // the step listener only when created
            Preference.OnPreferenceChangeListener askFirst = (preference, on) -> {
                PermissionUtils.updatePermissionFlags(getActivity());
                boolean events = preference.getKey().equals("Events_Enabled");
                boolean granted = events ? SettingsStore.calendarPermissionGranted : SettingsStore.sensorsPermissionGranted;
                if (!(Boolean) on || events && granted) return true;
                // the pedometer's permission held: its screen just restarts the service and closes
                if (granted) SettingsStore.pedometerEnabled = true;
                startActivity(new Intent(getActivity(), events ? Calendar_Permission_Activity.class
                        : Sensors_Permission_Activity.class).putExtra("ENABLE_WIDGET", true));
                return granted;
            };
            findPreference("Events_Enabled").setOnPreferenceChangeListener(askFirst);
            findPreference("Pedometer_Enabled").setOnPreferenceChangeListener(askFirst);
            for (String key : new String[]{"Crypto_Enabled", "Chart_Enabled", "Wallet_Enabled", "Mining_Enabled",
                    "Stock_Enabled", "Fx_Enabled", "Forecast_Enabled"})
                findPreference(key).setOnPreferenceChangeListener(PACK_LOCK);
        }

        /** Back from a permission screen: the boxes show what it wrote. */
        @Override
        public void onResume() {
            super.onResume();
            for (String key : new String[]{"Events_Enabled", "Pedometer_Enabled"})
                ((CheckBoxPreference) findPreference(key)).setChecked(
                        getPreferenceManager().getSharedPreferences().getBoolean(key, false));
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
            findPreference("Notifications_Remove_Original").setOnPreferenceChangeListener(PACK_LOCK);
            findPreference("Notification_Show_Sticky").setOnPreferenceChangeListener(PACK_LOCK);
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
