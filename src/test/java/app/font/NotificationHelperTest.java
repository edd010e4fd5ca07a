/*
 * Opens the notifications settings page and clicks the real checkbox view of
 * Notifications_Enabled. Through Robolectric's notification manager shadow it checks that turning
 * the setting on posts an example notification with id 1001 and that turning it off posts none.
 */
package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceFragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.sellario.cryptowake2.preferences_menu.Preferences_Menu;
import ir.sellario.cryptowake2.preferences_menu.PreferencesMenuTest;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void switchingNotificationsOnInTheSettingsPostsTheExample() {
        PreferenceFragment screen = PreferencesMenuTest.open(Preferences_Menu.Prefs_1contents_7notifications.class);
        // The preference's row view is built against the page's list, so the click goes through
        // the checkbox widget as a user's tap would.
        View box = screen.findPreference("Notifications_Enabled").getView(null, screen.getListView())
                .findViewById(android.R.id.checkbox);
        box.performClick();
        assertTrue(shadowOf(manager).getNotification(1001).extras.getString(Notification.EXTRA_TEXT)
                .startsWith("This is an example of your notifications widget"));
        // Clearing first makes the count below reflect only what the second click posts.
        manager.cancelAll();
        box.performClick(); // off: no example
        assertEquals(0, shadowOf(manager).size());
    }
}
