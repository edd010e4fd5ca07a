/*
 * Builds and posts local notifications through NotificationManager for a single Context. There are
 * three paths: test notifications with caller-chosen importance, priority, visibility and
 * progress; the same test notification posted after a delay; and a fixed set of tutorial and
 * promotional messages picked by tag. Every path creates its notification channel immediately
 * before posting; creating a channel that already exists does not duplicate it. Posting happens
 * only on API 26 and later, so on older versions these methods post nothing.
 */
package app.font;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;
import ir.sellario.cryptowake2.preferences_menu.Preferences_Menu;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationHelper {

    /**
     * The Context used for system services, channel creation and PendingIntents, kept for the
     * whole life of the helper.
     */
    Context context;

    public NotificationHelper(Context ctx){
       this.context = ctx;
    }



    /**
     * Posts qty notifications that all use one id, so each notify replaces the previous one and
     * only one stays visible. An id of 0 is replaced by the current day, hour, minute and second
     * as digits. For example, the 5th at 14:03:09 formats to "05140309", and parseInt turns that
     * into 5140309. The largest possible value, 31235959, fits in an int.
     */
    public void showTestNotification(int qty,int id,int imp, int prio, int vis, int progress, int max, String targetURL){

        Date date = new Date();

        int notificationId = id;

        // targetURL becomes the data of a VIEW intent. FLAG_IMMUTABLE keeps whoever fires the
        // PendingIntent from filling in its fields, and apps targeting API 31 or later must set a
        // mutability flag.
        Intent clickI = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));
        PendingIntent clickP = PendingIntent.getActivity(context, 0, clickI, PendingIntent.FLAG_IMMUTABLE);


        // The SDK check sits inside the loop, so below API 26 the loop runs qty times without
        // posting anything.
        for(int i=0; i<qty; i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Each importance level gets its own channel id; for example, imp 4 gives
                // "my_test_channel_4". An app cannot change a channel's importance after creating
                // it, so sharing one id across levels would keep the first level that was used.
                String CHANNEL_ID = "my_test_channel_"+imp;// The id of the channel.
                CharSequence name = "CryptoWake Notif Test Channel "+imp;// The user-visible name of the channel.

                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, imp);
                // Clearing the channel's sound makes test notifications post silently whatever
                // their priority.
                mChannel.setSound(null,null);

                if(notificationId==0){
                    notificationId = Integer.parseInt( new SimpleDateFormat("ddHHmmss", Locale.US).format(date) );
                }

                // requireNonNull throws when the service is missing, whereas the notify step below
                // only skips posting in that case.
                Objects.requireNonNull( (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE) ).createNotificationChannel(mChannel);

                // setProgress takes the maximum first, so max and progress swap places relative to
                // this method's parameters. A max of 0 without indeterminate mode shows no
                // progress bar.
                Notification notification = new NotificationCompat.Builder(context,CHANNEL_ID)
                        .setContentTitle("CryptoWake Test Notif")
                        .setContentText("ID:"+notificationId+"\nSent Importance:"+imp+"\nSent Priority:"+prio)
                        .setSmallIcon(R.drawable.cryptowake_notif)
                        .setAutoCancel(true)
                        .setPriority(prio)
                        .setVisibility(vis)
                        .setProgress(max,progress,false)
                        .setContentIntent(clickP)
                        .build();

                // Use the NotificationManager to show the notification
                NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (m != null) {
                    m.notify(notificationId, notification);
                }
            }
        }

    }

    /**
     * Waits secStart seconds on a Timer thread, then posts one test notification through a Handler
     * bound to the calling thread's Looper. This method must therefore run on a thread that has a
     * Looper, such as the main thread; the no-argument Handler constructor throws otherwise.
     */
    public void scheduleTestNotification(int id, int secStart ,int imp, int prio, int vis, int progress, int max,String targetURL){
        Timer timer = new Timer();


        final Handler handler = new Handler();

        // The delay is secStart*1000 milliseconds, so 5 gives 5000. A negative delay makes
        // schedule throw IllegalArgumentException.
        timer.schedule(new TimerTask() {

            @Override
            public void run()
            {
                handler.post(() -> showDelayed(id, imp, prio, vis, progress, max, targetURL));
                // Cancelling inside run ends the Timer's background thread after this single task,
                // so no thread is left running.
                timer.cancel();
            }

            // Runs on the Handler's thread and posts exactly one notification with the captured
            // arguments.
            private void showDelayed(int id,int imp, int prio, int vis, int progress, int max, String targetURL){
                showTestNotification(1,id,imp, prio, vis, progress, max, targetURL);
            }

        }, secStart*1000);

    }







    /**
     * Looks up the fixed id, title, text and tap target for the tag, then creates the tag's
     * channel and posts. Each tag has its own id between 1001 and 1008, so posting the same tag
     * again replaces its earlier notification, while different tags appear side by side. An
     * unknown tag returns before any channel is created.
     */
    public void showTutorialNotification(String notif_tag_name){

        Log.d("Notif","Notif_Name:"+notif_tag_name);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {



            // These defaults apply to tags that set no channel or target: the tutorial channel,
            // DEFAULT importance and a null clickP. As a result, "Notif_Example" and
            // "Tutorial_Basic_1" post notifications that do nothing when tapped.
            String CHANNEL_ID = "Tutorial_Channel";// The id of the channel.
            CharSequence name = "Tutorial_Channel";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            int NOT_ID;
            String TITLE,TEXT;
            PendingIntent clickP = null;




            // A switch on a String throws NullPointerException when the tag is null.
            switch (notif_tag_name) {

                case "Notif_Example":
                    NOT_ID = 1001;
                    TITLE = "\uD83C\uDDED \uD83C\uDDEE \uD83D\uDCAC";
                    TEXT = "This is an example of your notifications widget" +
                            "\n\n• Swipe left/right to open/close " +
                            "\n• Tap to unlock and open content" +
                            "\n• Move item to left-most screen to remove" +
                            "\n• Move left and hold to blacklist\n\nHope you enjoyed your new notification style!";
                    break;

                case "Tutorial_Basic_1":
                    NOT_ID = 1002;
                    TITLE = "\uD83C\uDFA9 CryptoWake";
                    TEXT = " You can .. " +
                            "\n\n• 'Double-Tap' anywhere on AOD to wake or unlock. " +
                            " \n" +
                            "• Tap and keep your finger on 2nd-Page to hold it as long as you want!";
                    break;

                case "Also_Remove_Notif_From_Status_Bar":
                    NOT_ID = 1004;
                    TITLE = "\uD83E\uDD14 CryptoWake";
                    TEXT = "Removed Notification !? " +
                            "\n\nIf you also want to permanently remove the original notifications from the status-bar, click here and enable 'Also Remove Original Notification' in settings. " +
                            " " +
                            "\n\nSince this feature was really difficult and time consuming to embed, it's only available in buyable Full-Pack \uD83D\uDDDD️";

                    // This and the power-saving intent target the same activity and differ only in
                    // extras, so each takes its notification id as request code to stay a
                    // PendingIntent of its own.
                    Intent notificationIntent3 = new Intent(context, Preferences_Menu.class);
                    notificationIntent3.putExtra(Preferences_Menu.EXTRA_SHOW_FRAGMENT, Preferences_Menu.Prefs_1contents_7notifications_1settings.class.getName());
                    notificationIntent3.putExtra(Preferences_Menu.EXTRA_NO_HEADERS, true);
                    notificationIntent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    clickP = PendingIntent.getActivity(context, NOT_ID,
                            notificationIntent3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    break;

                case "Power_Saving_Activator":
                    NOT_ID = 1003;
                    TITLE = "\uD83D\uDD0B CryptoWake";
                    TEXT = "Save more battery !? " +
                            "\n\nBy activating Automatic Power-Saving mode, you can save more power during sleep." +
                            " " +
                            "\nHolding your finger on Battery Widget will open a handy dialog!" +
                            "\n\nTap here to navigate directly to settings";


                    Intent notificationIntent = new Intent(context, Preferences_Menu.class);
                    notificationIntent.putExtra(Preferences_Menu.EXTRA_SHOW_FRAGMENT, Preferences_Menu.Prefs_5powersaving_1app.class.getName());
                    notificationIntent.putExtra(Preferences_Menu.EXTRA_NO_HEADERS, true);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FLAG_UPDATE_CURRENT makes a repeat post refresh the extras of an existing
                    // matching PendingIntent instead of keeping the old ones.
                    clickP = PendingIntent.getActivity(context, NOT_ID,
                            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    CHANNEL_ID = "Tutorial_Channel";// The id of the channel.
                    name = "Tutorial_Channel";// The user-visible name of the channel.

                    break;


                case "CryptoWake_Advantages":
                    NOT_ID = 1005;
                    TITLE = "\uD83E\uDD47 CryptoWake";
                    TEXT = "Did you know that I'm.. " +
                            "\n\n• 1st️ And Only Two-Step AOD" +
                            "\n" +
                            "• 1st️ AOD With Static Anti Burn-In" +
                            "\n" +
                            "• 1st️ AOD With CryptoCurrency!" +
                            "\n" +
                            "• In Top-10 List Of AndroidAuthority.com" +
                            "\n" +
                            "• Most Customizable AOD \uD83E\uDD29 " +
                            "\n" +
                            "• Most lucky one, proud to run on your device";

                    Intent iten = new Intent(Intent.ACTION_VIEW);
                        iten.setData(Uri.parse("http://play.google.com/store/apps/details?id=ir.sellario.cryptowake2"));
                        // The rate and advantages tags build VIEW intents with request code 0 and
                        // the same data URI. They therefore match under Intent.filterEquals and
                        // resolve to one shared PendingIntent.
                        clickP = PendingIntent.getActivity(context, 0, iten, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    // Promotional tags post on their own channel, which the user can turn off in
                    // system settings separately from the tutorial channel.
                    CHANNEL_ID = "Promotion_Channel";// The id of the channel.
                    name = "Promotion_Channel";// The user-visible name of the channel.
                    break;

                case "Share_Me":
                    NOT_ID = 1008;
                    TITLE = "\uD83D\uDE0E CryptoWake";
                    TEXT = "Wanna share me? " +
                            "\n\nIf you think friends will be happy with this app, click here to share it.";

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // FLAG_ACTIVITY_NEW_DOCUMENT opens the share target as its own task in recents
                    // rather than inside the caller's task.
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi. Please try CryptoWake.. \nAn application that displays useful data on the screen,even when it's OFF! \n\n http://play.google.com/store/apps/details?id=ir.sellario.cryptowake2");
                    clickP = PendingIntent.getActivity(context, 0, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    CHANNEL_ID = "Promotion_Channel";// The id of the channel.
                    name = "Promotion_Channel";// The user-visible name of the channel.
                    break;

                case "Give_Me_Rate":
                    NOT_ID = 1006;
                    TITLE = "✨\uD83C\uDF19 CryptoWake";
                    TEXT = "Unconditional Love? " +
                            "\n\nIf I have gifted a star for your nights.." +
                            "\nand you loved it, tap here to give me STARS️" +
                            "\nand of course a love letter.." +
                            "\n\nCryptoWake Developer ❤";

                    Intent ite = new Intent(Intent.ACTION_VIEW);
                    ite.setData(Uri.parse("http://play.google.com/store/apps/details?id=ir.sellario.cryptowake2"));
                    clickP = PendingIntent.getActivity(context, 0, ite, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    CHANNEL_ID = "Promotion_Channel";// The id of the channel.
                    name = "Promotion_Channel";// The user-visible name of the channel.
                    break;

                case "Purchase_Full_Pack":
                    NOT_ID = 1007;
                    TITLE = "\uD83E\uDDD9\uD83C\uDFFC‍♂️ CryptoWake";
                    TEXT = "Unlock all potential? " +
                            "\n\nMost users think that the free version of this app, unlike other apps, has most of the features they need." +
                            "\nBut there are still things you can do to improve your experience with the app and also encourage me to take better steps." +
                            "\n\nClick this notification to buy amazing packages \uD83D\uDDDD️";

                    CHANNEL_ID = "Promotion_Channel";// The id of the channel.
                    name = "Promotion_Channel";// The user-visible name of the channel.

                    Intent i = new Intent(context, PurchaseListActivity.class);
                    i.putExtra("SELECTED","FULL_PACK");
                    clickP = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    break;

                default:
                    // Unknown tag: nothing to show
                    return;

            }

            // The channel is built after the switch because its id and name depend on the tag. On
            // API 26 and later, a notification posted to a channel that does not exist is not
            // shown.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setSound(null, null);
            Objects.requireNonNull((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);


            // BigTextStyle lets the multi-line text expand beyond the single collapsed line. With
            // auto-cancel off, tapping leaves the notification in place. Priority 0 equals
            // PRIORITY_DEFAULT.
            Notification notification = new NotificationCompat.Builder(context,CHANNEL_ID)
                    .setContentTitle(TITLE)
                    .setContentText(TEXT)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(TEXT))
                    .setSmallIcon(R.drawable.ic_touch_app_black_24dp)
                    .setAutoCancel(false)
                    .setPriority(0)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setContentIntent(clickP)
                    .build();


            // Use the NotificationManager to show the notification
            NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (m != null) {
                m.notify(NOT_ID, notification);
            }

        }
    }

}
