package ir.sellario.cryptowake2.preferences_menu;

import app.font.NotificationHelper;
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

    /** Switching notifications on posts the example of the AOD's notifications widget. */
    @Override
    public void onCheckboxChanged(CheckboxSettingPreference preference, boolean checked) {
        if (checked) new NotificationHelper(prefs.getActivity()).showTutorialNotification("Notif_Example");
    }
}
