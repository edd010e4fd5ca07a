/*
 * Listens to every notification the system posts or removes and mirrors them into static maps in
 * SettingsStore for the app to display. onNotificationPosted reads filter and privacy preferences,
 * skips blacklisted keys, filters by clearability and priority, masks content according to the
 * privacy setting, and builds a NotificationData from title, text, picture, progress, app icon and
 * label. Special notifications posted by this app itself ask it to cancel one notification or all
 * of them. Unless the posted handler returns early, and whenever a removal hits a known key, a
 * package-scoped NOTIFICATIONS_CHANGE_BROADCAST tells receivers to reload the shared maps.
 */
package ir.sellario.cryptowake2.services;

import androidx.core.content.ContextCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;

import ir.sellario.cryptowake2.R;

import app.font.AppUtils;
import app.font.NotificationData;

import app.settings.SettingsStore;

public class Service_NotificationListener extends NotificationListenerService {

    /**
     * Assigned the class's simple name at the start of each onNotificationPosted call, and reused
     * as the log tag by onNotificationRemoved.
     */
    private String tag;

    /**
     * Returns the extra as plain text: a String as it is, any other CharSequence such as a styled
     * SpannableString flattened by toString, and null for a missing key or any other type, with
     * the unknown type logged.
     */
    private static String getTextExtra(Bundle bundle, String key) {
        Object extra = bundle.get(key);
        if (extra == null) {
            return null;
        } else if (extra instanceof String) {
            return (String) extra;
        } else if (extra instanceof CharSequence) {
            return extra.toString();
        } else {
            Log.e("NotificationsPlugin", "Don't know how to extract text from extra of type: " + extra.getClass().getCanonicalName());
            return null;
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences blacklist = this.getSharedPreferences("Blacklisted_Notifs", MODE_PRIVATE);
        // The priority filter and auto-open thresholds are stored as strings and parsed after
        // trimming; a value that is not an integer makes parseInt throw NumberFormatException out
        // of this callback.
        String notifPriorityFilter = prefs.getString("Notifications_Priority_Filter", "-1");
        String notifPriorityAutoOpen = prefs.getString("Notifications_Priority_Auto_Open", "0");
        String notifContentPrivacy = prefs.getString("Notifications_Content_Privacy", "HIDE-SECRET");
        boolean notifShowSticky = prefs.getBoolean("Notification_Show_Sticky", false);
        boolean notifShowDetails = prefs.getBoolean("Notifications_Show_Details", false);
        boolean notifShowPicture = prefs.getBoolean("Notification_Show_Pictures", true);
        // With the default "-1", notifications at PRIORITY_LOW (-1) and above pass the filter
        // below, while PRIORITY_MIN (-2) is dropped.
        int notifPriorityFilterInt = Integer.parseInt(notifPriorityFilter.trim());
        int notifPriorityAutoOpenInt = Integer.parseInt(notifPriorityAutoOpen.trim());
        tag = getClass().getSimpleName();

        // Without a settings instance nothing is processed and no change broadcast is sent.
        try {
            if (SettingsStore.settingsInstance == null)
                return;
        } catch (Exception e) {
            Log.e("NotificationListener", "GV class not loaded !!!");


        }
        try {

            // Any value stored under the notification key marks it blacklisted; the default
            // NOT-EXIST comes back only when the key is absent.
            if (!(blacklist.getString(sbn.getKey(), "NOT-EXIST").equals("NOT-EXIST"))) {
                if (SettingsStore.debugLogging)
                    Log.d(tag, "NOTIFX EXIST:" + blacklist.getString(sbn.getKey(), "NOT-EXIST"));

                if (SettingsStore.debugLogging)
                    Log.d(tag, "NOTIFX Notif is Blacklisted : " + sbn.getKey());

                return;
            }
        } catch (Exception e) {
            Log.e("NotificationListener", "Error checking blacklist !!!");
        }
        Notification nn = sbn.getNotification();
        Bundle extras = nn.extras;

        String title = getTextExtra(extras, android.app.Notification.EXTRA_TITLE);
        String messageTemp="NA";
        try {
        // A missing text extra yields null here rather than NA; the NA default survives only if
        // extraction throws.
        messageTemp = getTextExtra(extras, Notification.EXTRA_TEXT);
        }catch (Exception e){e.printStackTrace();}
        String message = messageTemp;
        int progressMax = 0;
        int progress = 0;
        Bitmap picture = null;
        // A notification without a title is dropped before any filtering, and no broadcast is sent
        // for it.
        if (title == null) return;
        // Removal requests are recognised only when the title carries the marker phrase and the
        // notification comes from this app's own package; a single-removal request carries in its
        // text the key of the notification to cancel.
        boolean removeNotifReq = title.contains("Cryptowake is removing notification") && getPackageName().equals(sbn.getPackageName());
        boolean removeAllNotifReq = title.contains("Cryptowake is removing all notifications") && getPackageName().equals(sbn.getPackageName());


        if (SettingsStore.debugLogging && removeNotifReq) Log.d(tag, " NOTIFX: Removal Notif Received:" + message);
        if (SettingsStore.debugLogging && removeAllNotifReq) Log.d(tag, "NOTIFX: All Removal Notif Received.");

        /*                discard unimportant notifications                 */
        /*                do not show unimportant notifications                 */
        if ((sbn.isClearable() || notifShowSticky)
                && (sbn.getNotification().priority >= notifPriorityFilterInt || removeNotifReq || removeAllNotifReq)) {

            /*                set progress max & current values                 */
            if (extras.containsKey(Notification.EXTRA_PROGRESS)) {
                // Only notifications that passed the filter above reach this point: clearable
                // ones, or ongoing ones too when sticky display is on, with priority at or above
                // the threshold, plus removal requests of any priority. Progress stays 0 when
                // there is no progress extra.
                progressMax = extras.getInt(Notification.EXTRA_PROGRESS_MAX);
                progress = extras.getInt(Notification.EXTRA_PROGRESS);
            }
            /*                find picture large icon                 */
            if (extras.containsKey(Notification.EXTRA_PICTURE)) {
                // The big picture of a picture-style notification; it may still be cleared by
                // masking or by the show-pictures setting below.
                picture = (Bitmap) extras.get(Notification.EXTRA_PICTURE);
                if (picture != null && SettingsStore.debugLogging)
                    Log.i(tag, "NOTIFX: Picture in Notif, Size: " + picture.getByteCount() + " Bytes");
            }

            int timeoutProgress = 0;
            /*                choose timeout bar progress value                 */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && extras.containsKey(Notification.EXTRA_CHRONOMETER_COUNT_DOWN))
                timeoutProgress = extras.getInt(Notification.EXTRA_CHRONOMETER_COUNT_DOWN);

            /*                check security content privacy                 */
            int priv = Notification.VISIBILITY_PUBLIC;
            // Before Lollipop there is no visibility field, so every notification counts as public
            // and is masked only under HIDE-ALL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                priv = nn.visibility;

            /*                Hide App/OS/System specific content                 */
            String msgSecret = "", msgPrivate = "";
            // An unrecognised privacy setting keeps this initial -10, which hides nothing, just
            // like NEVER-HIDE.
            int privacyLimit = -10;
            // Visibility values are SECRET -1, PRIVATE 0 and PUBLIC 1, and content is masked when
            // visibility is below the limit: HIDE-SECRET (limit 0) masks only secret ones, while
            // under HIDE-PRIVATE-SECRET a private notification (0 < 1) is masked as well.
            switch (notifContentPrivacy) {
                case "HIDE-SECRET":
                    msgSecret = "🔒 Secret content is hidden";
                    privacyLimit = Notification.VISIBILITY_PRIVATE;
                    break;
                case "HIDE-PRIVATE-SECRET":
                    msgPrivate = "🔒 Private content is hidden";
                    privacyLimit = Notification.VISIBILITY_PUBLIC;
                    break;
                case "HIDE-ALL":
                    msgPrivate = "All Contents are hidden";
                    // above every visibility level, so everything is hidden
                    privacyLimit = 2;
                    break;
                case "NEVER-HIDE":
                    privacyLimit = -10;
                    break;
            }
            // content before it is masked or the details are appended; used to cancel a
            // notification on request
            String contentMessage = message;
            /*                hide/show notif content                 */
            if (priv < privacyLimit) {
                // Each case sets at most one of the two placeholder texts, so the concatenation
                // gives that text or an empty string; the picture is dropped together with the
                // text.
                message = msgSecret + msgPrivate;
                picture = null;
            }
            /*                app opening                 */
            boolean shouldAutoOpen;
            // Auto-open uses its own threshold, default 0 (PRIORITY_DEFAULT), and is never set for
            // removal requests.
            shouldAutoOpen = sbn.getNotification().priority >= notifPriorityAutoOpenInt && !removeNotifReq && !removeAllNotifReq;

            if (picture != null && SettingsStore.debugLogging)
                Log.i(tag, "NOTIFX: 2 Picture in Notif, Size: " + picture.getByteCount() + " Bytes");

            /*         show notif details                 */

            if (notifShowDetails) {
                // The diagnostic block is appended after masking, so it is shown even when the
                // content itself is hidden.
                message += "\n----------------------------------------------";
                message += "\nKey:" + sbn.getKey();
                message += "\nID:" + sbn.getId();
                NotificationManager m = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // getNotificationChannel looks up channels of the caller's own package, so for
                    // notifications from other apps the result can be null and the line then reads
                    // NULL.
                    NotificationChannel mChannel = m.getNotificationChannel(sbn.getNotification().getChannelId());
                    if (mChannel == null)
                        message += "\nChannel Importance:NULL";
                    else
                        message += "\nChannel Importance:" + mChannel.getImportance();
                }
                message += "\nNotification Priority:" + sbn.getNotification().priority;
                message += "\nPrivacy:" + priv;
                message += "\nAutoOpen:" + shouldAutoOpen;
            }

            /*                send parsed notification                 */


            Drawable ic = getAppIcon(sbn);
            int id = sbn.getId();
            String key = sbn.getKey();
            // Fallbacks apply in order: a null text becomes the string null, then the text lines
            // of an inbox-style notification are joined with newlines, then the summary text is
            // used; each step runs only while the message is still null or empty.
            if (message == null)
                message = "null";
            if (title.equals("null")) {
                // Concatenating with an empty string turns a missing big title into the literal
                // text null rather than a null reference.
                title = "" + extras.getString("android.title.big");
            }
            if (message.equals("null") || message.isEmpty()) {
                CharSequence[] textLines = extras.getCharSequenceArray("android.textLines");
                if (textLines != null)
                    message = TextUtils.join("\n", textLines);
            }
            if (message.equals("null") || message.isEmpty()) {
                message = "" + extras.getCharSequence("android.summaryText");
            }
            ApplicationInfo appInfo=null;
            // If the package cannot be found, appInfo stays null and a null app label is passed to
            // NotificationData.
            try {
                appInfo=    getPackageManager().getApplicationInfo(sbn.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            /*                stop last ongoing notif                 */
            if (SettingsStore.findActiveKey() != null)
                SettingsStore.notificationsByKey.get(SettingsStore.findActiveKey()).setOngoing(false);


            if (!notifShowPicture) picture = null;
            if (SettingsStore.debugLogging && picture != null)
                Log.i(tag, "NOTIFX: 3 Picture in Notif, Size: " + picture.getByteCount() + " Bytes");

            NotificationData today = null;
            // Built after all masking and fallbacks, so it holds the text that is displayed,
            // including any appended details.
            today = new NotificationData(key, "NOTIF", title, message, ic, (appInfo != null ? getPackageManager().getApplicationLabel(appInfo) : null), nn.contentIntent, !sbn.isClearable(), priv, picture, progress, progressMax, true, shouldAutoOpen);

            if (picture != null)
                picture.recycle();


            if (SettingsStore.debugLogging) {
                Log.d("NOTIFX", "============== NEW NOTIFICATION ==============");
                Log.d("NOTIFX", "ID:" + id + " FullKey: " + key);
                Log.d("NOTIFX", "Package:" + sbn.getPackageName());
                Log.d("NOTIFX", "Title: " + title);
                Log.d("NOTIFX", "Content: " + message);
                Log.d("NOTIFX", "Progress: " + progress);
                if (picture != null)
                    Log.d("NOTIFX", "Picture: " + picture.getByteCount() + " Bytes");
                Log.d("NOTIFX", "==============================================");
            }

            // A single-removal request cancels the key given in its own text, taken before masking
            // and details, and then its own key, so the request notification goes too;
            // cancelNotification(String) needs API 21.
            if (removeNotifReq && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (SettingsStore.debugLogging)
                    Log.d(tag, "NOTIFX REMOVING NOTIFICATION:" + message + " Size:" + message.length());
                if (SettingsStore.debugLogging)
                    Log.d(tag, "NOTIFX AND REMOVING NOTIFICATION:" + key + " Size:" + key.length());

                cancelNotification(contentMessage);
                cancelNotification(key);
            }

            if (removeAllNotifReq) {
                if (SettingsStore.debugLogging)
                    Log.d(tag, "NOTIFX REMOVING ALL NOTIFICATIONS");
                // cancelAllNotifications dismisses every clearable notification on the device, the
                // request notification included.
                cancelAllNotifications();
            }
            /* Previous Notification Exist*/
            if (SettingsStore.notificationsByKey.get(key) != null) {
                // When the key is already stored, the replacement entry is marked visible and
                // dismissible but not yet shown.
                today.setVisible(true);
                today.setDismissible(true);
                today.setShown(false);
            }
            /*        ignore devoloper reserved notifications             */
            if (today.getSubText().contains("CryptoWake is displaying over other apps") || today.getText().contains("CryptoWake won't run unless you update Google Play") || today.getText().contains(getString(R.string.notification_service_text))) {
                // Notifications matching this app's own service text or its warning texts are
                // dropped here, after any removal request above has already run.
                if (SettingsStore.debugLogging)
                    Log.d(tag, "NOTIFX: Notif blocked by DEVELOPER");
                return;
            }
            /*        ignore message count notifications             */

            if (SettingsStore.notificationHideCounters) {
                // Only text containing "new messages" is dropped, and only when the title contains
                // one of three messaging package names.
                boolean ignoreIt = false;


                if (today.getTitle().contains("org.telegram.messenger") && today.getText().contains("new messages"))
                    ignoreIt = true;
                else if (today.getTitle().contains("com.whatsapp") && today.getText().contains("new messages"))
                    ignoreIt = true;
                else if (today.getTitle().contains("com.google.android.apps.messaging") && today.getText().contains("new messages"))
                    ignoreIt = true;

                if (ignoreIt) {
                    if (SettingsStore.debugLogging)
                        Log.d(tag, "NOTIFX: Message Counter notif ignored!\n" + "Key:" + "\n" + "Title:" + today.getSubText() + today.getTitle() + "\n" + "Message:" + today.getText());
                    return;
                }
            }

            /*            ignore duplicated notifications             */
            for (final String thisKey_ : SettingsStore.notificationsCache.keySet()) {
                // A new notification equal to any cached one in caption, subtext, text and
                // priority is dropped; the key is not compared, so the same content under a
                // different key is dropped as well.
                final NotificationData _today_ = SettingsStore.notificationsCache.get(thisKey_);

                if (today.getCaption().equals(_today_.getCaption()) && today.getSubText().equals(_today_.getSubText()) && today.getText().equals(_today_.getText()) && today.getPriority() == _today_.getPriority()) {
                    Log.d(tag, "NOTIFX: Duplicated Notif ignored!\n" + "Key:" + today.getTitle() + "\n" + "Title:" + today.getSubText() + "\n" + "Message:" + today.getText());
                    return;
                }

            }

            // A title containing null, such as one produced by the big-title fallback, keeps the
            // entry out of the map, but the change broadcast below is still sent.
            if (!title.contains("null"))
                SettingsStore.notificationsByKey.put(key, today);
            if (SettingsStore.debugLogging) {
                Log.i(tag, "========== NOTIFX ALL NOTIFS (" + SettingsStore.notificationsByKey.size() + ") ============");

                for (final String thisKey_ : SettingsStore.notificationsByKey.keySet()) {

                    NotificationData _today_ = SettingsStore.notificationsByKey.get(thisKey_);
                    if (_today_ != null) {
                        Log.i(tag, "NOTIFX ALL:\n" + "KEY:" + thisKey_ + "\n" + "Value:" + _today_ + "\n" + "App:" + _today_.getCaption() + "\n" + "Title:" + _today_.getSubText() + "\n" + "Content:" + _today_.getText() + "\n");
                        if (_today_.getPicture() != null)
                            Log.i(tag, "NOTIFX Picture:" + _today_.getPicture().getByteCount() + " Bytes");
                        Log.i(tag, "NOTIFX Progress:" + _today_.getPriority());
                    }
                }
            }
        }

        // Sent after every post that did not return early, including those rejected by the filter;
        // setPackage limits delivery to this app's own receivers.
        Intent intent = new Intent("NOTIFICATIONS_CHANGE_BROADCAST");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Returns the marker NOT AVAILABLE if reading the key throws.
     */
    public String getNotificationKey(StatusBarNotification sbn) {
        String key = "NOT AVAILABLE";
        try {
            key = sbn.getKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

        if (SettingsStore.debugLogging) Log.d(tag, "NOTIFX: onNotificationRemoved");
        String key = getNotificationKey(sbn);

        // Known entries are locked rather than deleted, so they stay in the map; unknown keys are
        // only logged, and no broadcast is sent for them.
        if (SettingsStore.notificationsByKey.get(key) == null || key.equals("NOT AVAILABLE")) {
            Log.i(tag, "Notification Key Not available when removing!!! ID:" + key);
        } else {

            SettingsStore.notificationsByKey.get(key).setLocked(true);
            Intent intent = new Intent("NOTIFICATIONS_CHANGE_BROADCAST");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);

        }
    }

    private Drawable getAppIcon(StatusBarNotification sbn) {
        Drawable ic;
        // From Marshmallow the small icon is an Icon object loaded into a Drawable; earlier
        // versions use the notification's integer icon resource id.
        if (AppUtils.isMarshmallowOrLater()) {

            ic = sbn.getNotification().getSmallIcon().loadDrawable(this);
        } else {

            ic = ContextCompat.getDrawable(getApplicationContext(), sbn.getNotification().icon);

        }
        return ic;
    }
}
