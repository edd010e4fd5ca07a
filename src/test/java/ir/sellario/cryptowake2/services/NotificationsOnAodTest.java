/*
 * Tests how notifications from other apps are mirrored on the AOD and acted on there.
 * postChatMessage installs a package labelled Chatter, optionally blacklists a key, and starts the
 * overlay with notifications on. It then binds a fresh Service_NotificationListener, places one
 * StatusBarNotification in its active list and posts it to the listener. The tests check the row's
 * text, a left swipe, the blacklist, and two menu options whose effect depends on whether the Full
 * Pack is owned. The listener field is set by the helper and read by the tests afterwards.
 * Purchase state is reset after every test.
 */
package ir.sellario.cryptowake2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Process;
import android.preference.PreferenceFragment;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;

import com.android.billingclient.api.PaidStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.SettingsStore;
import app.ui2.NotificationView;
import ir.sellario.cryptowake2.AodOverlay;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.main.FeedEditorsTest;
import ir.sellario.cryptowake2.main.MainActivity;
import ir.sellario.cryptowake2.preferences_menu.PreferencesMenuTest;
import ir.sellario.cryptowake2.preferences_menu.Preferences_Menu;

/** Notifications of other apps mirrored on the AOD through Service_NotificationListener. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsOnAodTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /** The bound listener; its active notifications are the shade. */
    private Service_NotificationListener listener;

    /**
     * Runs after each test so the Full Pack bought in the paid case is not still owned in the next
     * test.
     */
    @After
    public void unpaid() {
        FeedEditorsTest.unpaid();
    }

    /** The AOD with notifications on, and a message from the Chatter app posted to the listener. */
    private View postChatMessage(String blacklistedKey) throws Exception {
        SettingsStore.notificationsByKey.clear(); // a fresh process: nothing mirrored yet
        // The label is set on the ApplicationInfo and installed in the shadow package manager, so
        // the package name can be resolved to "Chatter" for the row.
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.nonLocalizedLabel = "Chatter";
        shadowOf(app.getPackageManager()).installPackage(chat);
        // The key used in blacklistedNotificationDoesNotShow is built from this helper's values:
        // package com.example.chat, id 7, a null tag and uid 10123.
        if (blacklistedKey != null)
            app.getSharedPreferences("Blacklisted_Notifs", Context.MODE_PRIVATE).edit()
                    .putString(blacklistedKey, "Chatter").commit();
        View aod = AodOverlay.start("Notifications_Enabled");

        // The small icon is an 8×8 ARGB bitmap; title "Anna" and text "Lunch at noon?" are what
        // the first test looks for.
        Notification message = new Notification.Builder(app, "chat")
                .setSmallIcon(Icon.createWithBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
                .setContentTitle("Anna").setContentText("Lunch at noon?").build();
        // The arguments are, in order, package, op package, id 7, tag null, uid 10123, initial pid
        // 0, score 0, the notification, the current user and the post time.
        StatusBarNotification sbn = new StatusBarNotification(chat.packageName, chat.packageName, 7, null,
                10123, 0, 0, message, Process.myUserHandle(), System.currentTimeMillis());
        // the system shows it in the shade and posts it to the bound listener
        listener = Robolectric.setupService(Service_NotificationListener.class);
        // Adding it to the shadow's active notifications is what getActiveNotifications() later
        // returns; the purchase tests count that array.
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        AodOverlay.idle();
        return aod;
    }

    @Test
    public void postedNotificationShowsWithItsAppAndText() throws Exception {
        // A row must show the app label resolved from the installed package, as well as the title
        // and text of the notification.
        View aod = postChatMessage(null);
        NotificationView row = AodOverlay.find(aod, NotificationView.class);
        assertTrue(AodOverlay.shows(row, "Chatter"));
        assertTrue(AodOverlay.shows(row, "Anna"));
        assertTrue(AodOverlay.shows(row, "Lunch at noon?"));
    }

    @Test
    public void aRowLetGoAtTheLeftEdgeIsRemovedAndTheTipOnTheOriginalIsPosted() throws Exception {
        View aod = postChatMessage(null);
        NotificationView row = AodOverlay.find(aod, NotificationView.class);
        // Simulates a left swipe: press at x=200, move to x=5 after 100 ms, release there after
        // 200 ms. The row travels 195 px and is let go near the left edge.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 5, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 5, 10, 0));
        assertNull(AodOverlay.find(aod, NotificationView.class));
        // A swipe-removal must not add anything to the blacklist preferences.
        assertTrue(app.getSharedPreferences("Blacklisted_Notifs", Context.MODE_PRIVATE).getAll().isEmpty());
        // Notifications_Remove_Original is off: NotificationHelper's tip (id 1004) tells of it
        Notification tip = shadowOf(manager).getNotification(1004);
        assertTrue(shadowOf(tip).getContentText().toString().startsWith("Removed Notification !?"));
    }

    @Test
    public void blacklistedNotificationDoesNotShow() throws Exception {
        // Once this key is stored under "Blacklisted_Notifs", the posted message must produce no
        // row.
        View aod = postChatMessage("0|com.example.chat|7|null|10123");
        assertNull(AodOverlay.find(aod, NotificationView.class));
    }

    /**
     * The app started, the store answering with the Full Pack or nothing; then "Also Remove Original
     * Notification" and "Crypto pairs" (off since earlier) ticked in the menu, and a chat message shown
     * at the next screen-off. Returns the screens the two ticks opened.
     */
    private Intent[] tickRemoveOriginalAndCryptoThenShowAMessage(boolean paidFullPack) throws Exception {
        // Called here as well as in @After, so each call of this helper starts unpaid before the
        // optional purchase.
        FeedEditorsTest.unpaid();
        if (paidFullPack) PaidStore.own(app.getString(R.string.ID_Full_Pack), "inapp", true);
        // Crypto pairs is stored as off before the app starts, so the tick below tries to turn it
        // on.
        AodOverlay.prefs().edit().putBoolean("Crypto_Enabled", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        while (shadowOf(app).getNextStartedActivity() != null) ; // the first-run wizard
        PreferenceFragment filters = PreferencesMenuTest.open(Preferences_Menu.Prefs_1contents_7notifications_1settings.class);
        filters.findPreference("Notifications_Remove_Original").performClick(filters.getPreferenceScreen());
        // opened[0] is the activity started by clicking the remove-original option; opened[1] is
        // whatever PreferencesMenuTest.tick returns for Crypto pairs. Both are null when the tick
        // was allowed.
        Intent[] opened = {shadowOf(filters.getActivity()).getNextStartedActivity(), PreferencesMenuTest.tick("Crypto_Enabled")};
        // The chat message is posted after the ticks, so the stored Notifications_Remove_Original
        // value decides what happens to it.
        postChatMessage(null);
        // the system hands the AOD's removal requests, notifications of the app itself, to the listener
        for (Notification own : shadowOf(manager).getAllNotifications())
            if ("remove_original".equals(own.getChannelId()))
                listener.onNotificationPosted(new StatusBarNotification(app.getPackageName(), app.getPackageName(), 1,
                        null, Process.myUid(), 0, 0, own, Process.myUserHandle(), System.currentTimeMillis()));
        // The result is read only after the app's own "remove_original" notifications have been
        // posted back to the listener.
        return opened;
    }

    @Test
    public void unpaidTheLockedEntriesStayOffAndOpenTheirPacksAndTheOriginalStays() throws Exception {
        Intent[] opened = tickRemoveOriginalAndCryptoThenShowAMessage(false);
        assertEquals("FULL_PACK", opened[0].getStringExtra("SELECTED"));
        assertEquals("CRYPTO_PACK", opened[1].getStringExtra("SELECTED"));
        // getBoolean defaults to true here, so the assertion passes only if false was actually
        // stored, not merely left absent.
        assertEquals(false, AodOverlay.prefs().getBoolean("Notifications_Remove_Original", true));
        assertEquals(false, AodOverlay.prefs().getBoolean("Crypto_Enabled", true));
        // Without the Full Pack the chat message stays in the listener's active list.
        assertEquals(1, listener.getActiveNotifications().length);
    }

    @Test
    public void withTheFullPackBothTickAndTheOriginalLeavesTheShade() throws Exception {
        Intent[] opened = tickRemoveOriginalAndCryptoThenShowAMessage(true);
        assertNull(opened[0]);
        assertNull(opened[1]);
        // The default is false, so only a stored true passes.
        assertTrue(AodOverlay.prefs().getBoolean("Notifications_Remove_Original", false));
        assertTrue(AodOverlay.prefs().getBoolean("Crypto_Enabled", false));
        // With remove-original on, the app's removal request takes the chat message out of the
        // active list.
        assertEquals(0, listener.getActiveNotifications().length);
    }
}
