package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;
import ir.sellario.cryptowake2.preferences_menu.Preferences_Menu;
import ir.sellario.cryptowake2.preferences_menu.PreferencesMenuTest;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private Intent tapOf(int id) {
        return shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void switchingNotificationsOnInTheSettingsPostsTheExample() {
        PreferenceFragment screen = PreferencesMenuTest.open(Preferences_Menu.Prefs_1contents_7notifications.class);
        View box = screen.findPreference("Notifications_Enabled").getView(null, screen.getListView())
                .findViewById(android.R.id.checkbox);
        box.performClick();
        assertTrue(shadowOf(manager).getNotification(1001).extras.getString(Notification.EXTRA_TEXT)
                .startsWith("This is an example of your notifications widget"));
        manager.cancelAll();
        box.performClick(); // off: no example
        assertEquals(0, shadowOf(manager).size());
    }

    /** The tags nothing in the app posts yet. */
    @Test
    public void tutorialNotificationsOpenTheirSettingsPagesThePurchaseScreenAndTheStore() {
        NotificationHelper helper = new NotificationHelper(app);
        helper.showTutorialNotification("Also_Remove_Notif_From_Status_Bar");
        helper.showTutorialNotification("Power_Saving_Activator");
        helper.showTutorialNotification("Purchase_Full_Pack");
        helper.showTutorialNotification("Give_Me_Rate");
        helper.showTutorialNotification("No_Such_Tag");

        // each settings notification keeps its own page
        assertEquals(Preferences_Menu.Prefs_1contents_7notifications_1settings.class.getName(),
                tapOf(1004).getStringExtra(Preferences_Menu.EXTRA_SHOW_FRAGMENT));
        assertEquals(Preferences_Menu.Prefs_5powersaving_1app.class.getName(),
                tapOf(1003).getStringExtra(Preferences_Menu.EXTRA_SHOW_FRAGMENT));
        assertEquals(PurchaseListActivity.class.getName(), tapOf(1007).getComponent().getClassName());
        assertEquals("FULL_PACK", tapOf(1007).getStringExtra("SELECTED"));
        assertEquals("http://play.google.com/store/apps/details?id=ir.sellario.cryptowake2", tapOf(1006).getDataString());
        assertEquals(4, shadowOf(manager).size());
    }
}
