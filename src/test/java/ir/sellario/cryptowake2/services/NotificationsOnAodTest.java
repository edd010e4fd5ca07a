package ir.sellario.cryptowake2.services;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.SettingsStore;
import app.ui2.NotificationView;
import ir.sellario.cryptowake2.AodOverlay;

/** Notifications of other apps mirrored on the AOD through Service_NotificationListener. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsOnAodTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The AOD with notifications on, and a message from the Chatter app posted to the listener. */
    private View postChatMessage(String blacklistedKey) throws Exception {
        SettingsStore.notificationsByKey.clear(); // a fresh process: nothing mirrored yet
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.nonLocalizedLabel = "Chatter";
        shadowOf(app.getPackageManager()).installPackage(chat);
        if (blacklistedKey != null)
            app.getSharedPreferences("Blacklisted_Notifs", Context.MODE_PRIVATE).edit()
                    .putString(blacklistedKey, "Chatter").commit();
        View aod = AodOverlay.start("Notifications_Enabled");

        Notification message = new Notification.Builder(app, "chat")
                .setSmallIcon(Icon.createWithBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
                .setContentTitle("Anna").setContentText("Lunch at noon?").build();
        StatusBarNotification sbn = new StatusBarNotification(chat.packageName, chat.packageName, 7, null,
                10123, 0, 0, message, Process.myUserHandle(), System.currentTimeMillis());
        // the system posts it to the bound listener
        Robolectric.setupService(Service_NotificationListener.class).onNotificationPosted(sbn);
        AodOverlay.idle();
        return aod;
    }

    @Test
    public void postedNotificationShowsWithItsAppAndText() throws Exception {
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
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 5, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 5, 10, 0));
        assertNull(AodOverlay.find(aod, NotificationView.class));
        assertTrue(app.getSharedPreferences("Blacklisted_Notifs", Context.MODE_PRIVATE).getAll().isEmpty());
        // Notifications_Remove_Original is off: NotificationHelper's tip (id 1004) tells of it
        Notification tip = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1004);
        assertTrue(shadowOf(tip).getContentText().toString().startsWith("Removed Notification !?"));
    }

    @Test
    public void blacklistedNotificationDoesNotShow() throws Exception {
        View aod = postChatMessage("0|com.example.chat|7|null|10123");
        assertNull(AodOverlay.find(aod, NotificationView.class));
    }
}
