/*
 * Runs a sticky background service that sets up the app's system listeners and feeds shared state.
 * On creation it starts the widget updater service if that is not already running, registers a
 * battery-change receiver, and optionally registers a step-detector sensor listener and, when the
 * AOD preference is on, screen on/off and unlock receivers. On Android O and later each start
 * command goes through a single foreground notification with stop and open actions that broadcast
 * to the notification-button receiver. Sensor events and orientation changes are written into
 * static fields of SettingsStore, which is the state shared with the rest of the app. onDestroy
 * undoes the registrations and resets the static notification flag so a later instance can show
 * the notification again.
 */
package ir.sellario.cryptowake2.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.receivers.ReceiverNotifButtons;
import ir.sellario.cryptowake2.receivers.ReceiverScreenStatus;
import ir.sellario.cryptowake2.receivers.ReceiverScreenUnlock;
import ir.sellario.cryptowake2.receivers.xReceiverPowerConnection;

import java.util.Objects;

import app.font.BrightnessController;

import app.settings.SettingsStore;

public class Service_Initial extends Service implements SensorEventListener {
    private String tag = "Service_Initial";

    /**
     * Static, so it outlives a single service instance within the process; it stops repeated
     * onStartCommand calls from rebuilding the foreground notification and is cleared only in
     * onDestroy.
     */
    private static boolean notificationShown = false;


    /**
     * Both screen receivers are created anew on each registerScreenReceiver call and are
     * meaningful only while receiverRegistered is true.
     */
    private BroadcastReceiver screenReceiver;
    private BroadcastReceiver unlockReceiver;
    private final BroadcastReceiver powerReceiver = new xReceiverPowerConnection();
    private SensorManager sensorManager;

    /**
     * Guards unregisterScreenReceiver so the screen receivers are not unregistered before they
     * exist or a second time.
     */
    private boolean receiverRegistered = false;
    private float lastReading = Integer.MIN_VALUE;

    @Override
    public IBinder onBind(Intent intent) {
        android.util.Log.d(tag, "----- onBind -----");
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(tag, "ORIENTATION");
        // Only landscape and portrait update the shared flag; any other orientation value leaves
        // SettingsStore.isPortrait as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(tag, "ORIENTATION LANDSCAPE");
            SettingsStore.isPortrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i(tag, "ORIENTATION PORTRAIT");
            SettingsStore.isPortrait = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        android.util.Log.d(tag, "----- onCreate -----");

        BrightnessController br = new BrightnessController(this);


        // The running-services scan keeps a second start request from being sent when the widget
        // updater is already up.
        if (!isServiceRunning(Service_Widget_Updater.class))
            startService(new Intent(this, Service_Widget_Updater.class));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // When the preferences have never been written, AOD defaults to enabled and the pedometer
        // to disabled.
        boolean isServiceAODEnabled = preferences.getBoolean("Service_AOD_Enabled", true);

        boolean isPedometerEnabled = preferences.getBoolean("Pedometer_Enabled",false);
        if (isPedometerEnabled){
            // Only the step detector is registered here; each of its events adds one step in
            // onSensorChanged.
            Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            sensorManager.registerListener(this, countSensor, SensorManager.SENSOR_DELAY_NORMAL);

        }


        // the charging status comes with BATTERY_CHANGED only
        registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // The unregister call in the disabled branch returns at once on a fresh instance, because
        // receiverRegistered starts out false.
        if(isServiceAODEnabled)registerScreenReceiver();
        else unregisterScreenReceiver();
    }

    @Override
    public void onDestroy() {
        android.util.Log.d(tag, "----- onDestroy -----");
        super.onDestroy();
        unregisterScreenReceiver();
        // Unregistered without a check because onCreate registers powerReceiver before anything
        // else can fail.
        unregisterReceiver(powerReceiver);

        stopForeground(true);
        stopSelf();
        // Resetting the static flag lets a later instance of the service post its foreground
        // notification again.
        notificationShown = false;

        if (sensorManager != null) {
            // Unregistering is attempted for three sensor types, while onCreate registers only the
            // step detector.
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR));
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER));
            sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // NotificationChannel exists only from API 26, so the channel-based foreground
        // notification is limited to Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        } else {
            startLegacyService();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and onStartCommand again.
        return START_STICKY;
    }

    private void startForegroundNotification() {
        // Because the flag is static, only the first start command since process start or since
        // the last onDestroy builds and posts the notification.
        if (notificationShown) return;
        notificationShown=true;
        Log.d("Service_Initial", "Notification Method!");
        NotificationChannel chan = new NotificationChannel("my_channel_01",
                "CryptoWake Service Channel", NotificationManager.IMPORTANCE_DEFAULT);

        // Clearing the channel sound keeps the persistent service notification silent even though
        // the channel uses default importance.
        chan.setSound(null, null);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Objects.requireNonNull(manager);
        manager.createNotificationChannel(chan);

        // Stop Button
        Intent stopIntent = new Intent(this, ReceiverNotifButtons.class);
        stopIntent.setAction("stop");
        // Both actions target ReceiverNotifButtons and are told apart by their action strings,
        // stop and open; FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later
        // unless mutability is requested.
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Open Button
        Intent openIntent = new Intent(this, ReceiverNotifButtons.class);
        openIntent.setAction("open");
        PendingIntent openPendingIntent = PendingIntent.getBroadcast(this, 1, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_channel_01");

        Notification notification = notificationBuilder.setContentTitle("CryptoWake").setContentText(getApplicationContext().getString(R.string.notification_service_text)).setStyle(new NotificationCompat.BigTextStyle().bigText(getApplicationContext().getString(R.string.notification_service_desc)))
                .setSmallIcon(R.drawable.cryptowake_notif_b2)
                .addAction(R.drawable.cryptowake_notif_b2, getString(R.string.action_stop),
                        stopPendingIntent).addAction(R.drawable.cryptowake_notif_b2, getString(R.string.action_open),
                        openPendingIntent).build();

        // Id 1 binds this notification to the service's foreground state; stopForeground(true) in
        // onDestroy removes it.
        startForeground(1, notification);
    }

    private void startLegacyService() {
    }

    /**
     * Compares fully qualified class names against each running service that ActivityManager
     * reports; getRunningServices is deprecated, and on newer Android it returns only the caller's
     * own services.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void registerScreenReceiver() {
        android.util.Log.d(tag, "----- registerReceiver -----");
        // Unregistering first means repeated calls never leave two sets of screen receivers
        // registered at once.
        unregisterScreenReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ReceiverScreenStatus();
        registerReceiver(screenReceiver, filter);
        unlockReceiver = new ReceiverScreenUnlock();
        registerReceiver(unlockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        // Set only after both registerReceiver calls return, so a failure part-way leaves the flag
        // false.
        receiverRegistered = true;
    }

    private void unregisterScreenReceiver() {
        android.util.Log.d(tag, "----- unregisterReceiver -----");
        if (!receiverRegistered) {
            return;
        }

        try {
            unregisterReceiver(screenReceiver);
            unregisterReceiver(unlockReceiver);
            if (screenReceiver.isOrderedBroadcast()) {
                screenReceiver.abortBroadcast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally, so even when unregisterReceiver throws, the next
            // registerScreenReceiver call starts from the unregistered state.
            receiverRegistered = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Two separate switches handle the detector and the counter; a given event's sensor type
        // can match at most one of them.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_STEP_DETECTOR:
                // Each step-detector event stands for one step, so the shared counter rises by one
                // per event.
                SettingsStore.stepCount++;

                break;

            default:
                break;
        }

        switch (event.sensor.getType()) {
            case Sensor.TYPE_STEP_COUNTER:

                // The first counter reading becomes the baseline, and a baseline below 1 counts as
                // unset; the counter reports steps since boot, so a first reading of 5000 followed
                // by 5012 gives stepsSinceBaseline 12.
                if (SettingsStore.stepBaseline < 1) {
                    SettingsStore.stepBaseline = (int) event.values[0];
                }


                SettingsStore.stepsSinceBaseline = (int) event.values[0] - SettingsStore.stepBaseline;



                break;

            default:
                break;

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
