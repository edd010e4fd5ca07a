package ir.sellario.cryptowake2.preferences_menu;

import ir.sellario.cryptowake2.custom_preferences.CheckboxSettingPreference;

/**
 * Checkbox listener bound to the notifications preferences screen.
 */
public final class NotificationsCheckboxListener implements CheckboxSettingPreference.CheckboxChangeListener {
    /**
     * Holds the notifications screen this listener reports to. It is set once and never
     * reassigned.
     */
    public final Preferences_Menu.Prefs_1contents_7notifications prefs;

    public NotificationsCheckboxListener(final Preferences_Menu.Prefs_1contents_7notifications prefs) {
        this.prefs = prefs;
    }
}
