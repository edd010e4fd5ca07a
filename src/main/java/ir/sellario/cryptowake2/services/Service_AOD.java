package ir.sellario.cryptowake2.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;

import java.util.TimeZone;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.preference.PreferenceManager;

import app.feeds.QueryParams;
import app.font.CalendarEvents;
import app.font.ColorUtils;
import app.font.FontLoader;
import app.font.FontScanner;
import app.font.TimeFormatter;
import app.ui2.ClocksView;
import app.ui2.CustomEditorView;
import app.ui2.PowerDialogView;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;
import ir.sellario.cryptowake2.main.MainActivity;
import ir.sellario.cryptowake2.views.Custom_Alarm_View_Cluster;
import ir.sellario.cryptowake2.views.Custom_Events_View_Cluster;
import ir.sellario.cryptowake2.views.Custom_Note_View_Cluster;
import ir.sellario.cryptowake2.views.Custom_Pedometer_View;
import ir.sellario.cryptowake2.views.Custom_WorldTime_View_Cluster;

import app.font.BrightnessController;
import app.burnin.BurnInFilterTask;
import app.font.FlashlightController;
import ir.sellario.cryptowake2.tools.MyViewFlipper;
import app.settings.SettingsStore;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.main.OverlayActivity;
import app.burnin.ChartFetchTask;
import app.burnin.ForecastTask;
import app.burnin.WeatherFetcher;
import app.feeds.FiveSignificantRatesSettings;
import app.feeds.FiveSignificantSettings;
import app.feeds.FourSignificantSettings;
import app.feeds.KlineIndicatorSettings;
import app.feeds.QuoteInfo;
import app.feeds.RatesSettings;
import app.font.AppUtils;
import ir.sellario.cryptowake2.views.Custom_Crypto_View_Cluster;
import ir.sellario.cryptowake2.views.Custom_Forecast_View;
import ir.sellario.cryptowake2.views.Custom_Fx_View_Cluster;
import ir.sellario.cryptowake2.views.Custom_Mining_View_Cluster;
import ir.sellario.cryptowake2.views.Custom_Stock_View_Cluster;
import ir.sellario.cryptowake2.views.Custom_Wallet_View_Cluster;

import java.util.Map;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import androidx.core.app.NotificationCompat;
import app.font.NotificationData;
import app.ui2.NotificationView;
import app.ui2.WebWindowView;
import ir.sellario.cryptowake2.views.Custom_Assistant_View;
import ir.sellario.cryptowake2.views.Custom_Caller_View;

/**
 * The always-on display: a full-screen overlay window, started by ReceiverScreenStatus at screen
 * off (no extras) and torn down on unlock (UnlockAction=true). Its layout (aod_layout) holds the
 * AOD widgets enabled in the settings; each widget is created in its own add* block below, keyed
 * on its *_Enabled preference, and refreshed by the tick. Commands for the hosted views arrive as
 * TO_WIDGET/COMMAND extras and as the SERVICE_COMMAND and NOTIFICATIONS_CHANGE_BROADCAST
 * broadcasts. Listener interfaces of the hosted views are implemented by member objects in the
 * widget's own block.
 */
public class Service_AOD extends Service {
    private static final String tag = "Service_AOD";
    /** Tick of the hosted views' refresh, in milliseconds. */
    private static final int REFRESH_MS = 1000;

    /** The running AOD, for the static drawChart; null while no AOD is shown. */
    private static Service_AOD instance;

    private WindowManager windowManager;
    private LayoutInflater inflater;
    private View aodView;
    private LinearLayout container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            refreshViews();
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    // chart (drawChart)
    private TextView chartStatus;
    private ImageView chartImage;

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(tag, "Send_Command_To_ServiceAOD: " + intent.getStringExtra("COMMAND"));
            onServiceCommand(intent);
        }
    };
    private final BroadcastReceiver notificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNotificationsChanged(intent);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(tag, "----- onCreate -----");
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        inflater = LayoutInflater.from(new ContextThemeWrapper(this, R.style.AppTheme));
        registerReceiver(commandReceiver, new IntentFilter("ir.sellario.cryptowake2.SERVICE_COMMAND"));
        registerReceiver(notificationsReceiver, new IntentFilter("NOTIFICATIONS_CHANGE_BROADCAST"));
        // below Android 8 the manifest's ReceiverGadgetBridge gets these broadcasts already
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            registerReceiver(gadgetBridgeReceiver, gadgetBridgeActions());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("UnlockAction", false)) {
            Log.d(tag, "UnlockAction from " + intent.getStringExtra("CALLER_CLASS"));
            stopAod();
        } else if (intent != null && intent.getStringExtra("TO_WIDGET") != null) {
            toWidget(intent);
        } else {
            showAod();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(tag, "----- onDestroy -----");
        removeAod();
        unregisterReceiver(commandReceiver);
        unregisterReceiver(notificationsReceiver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) unregisterReceiver(gadgetBridgeReceiver);
        super.onDestroy();
    }

    /** Shows the overlay with the enabled widgets, unless it is already shown. */
    private void showAod() {
        if (aodView != null) return;
        aodView = inflater.inflate(R.layout.aod_layout, null);
        container = aodView.findViewById(R.id.aod_container);
        addBackground();
        addWidgets();
        registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        addUnlockZone();
        addShortcuts();
        addBurnInFilter();
        setUnlockGestures(aodView);
        startFingerprint();
        windowManager.addView(aodView, windowParams());
        // Overlay trick (set where the lock comes at once): an activity shown over the keyguard
        // under the AOD; closed by the local "close" broadcast when the AOD goes.
        if (SettingsStore.enableOverlayTrick)
            startActivity(new Intent(this, OverlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        applyBrightness();
        instance = this;
        SettingsStore.runningInBackground = true;
        SettingsStore.stoppedByCommand = false;
        handler.postDelayed(tick, REFRESH_MS);
        Log.d(tag, "AOD shown");
    }

    /** Removes the overlay, stops the service and clears runningInBackground. */
    private void stopAod() {
        removeAod();
        SettingsStore.runningInBackground = false;
        stopSelf();
    }

    private void removeAod() {
        handler.removeCallbacks(tick);
        stopFingerprint();
        if (aodView == null) return;
        windowManager.removeView(aodView);
        restoreBrightness();
        removePersonalWidgets();
        removeTools();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("close"));
        aodView = null;
        container = null;
        chartStatus = null;
        chartImage = null;
        instance = null;
        Log.d(tag, "AOD removed");
    }

    private WindowManager.LayoutParams windowParams() {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        if (SettingsStore.enableFlagTurnScreenOn) flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        if (SettingsStore.enableFlagDismissKeyguard) flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        if (SettingsStore.enableFlagShowWhenLocked) flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        if (SettingsStore.enableFlagAllowLockWhileScreenOn) flags |= WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
        if (SettingsStore.enableFlag65794) flags |= 65794;
        if (SettingsStore.enableFlagFullScreen) flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (SettingsStore.enableFlagLayoutNoLimits) flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        if (SettingsStore.enableFlagHardwareAccelerated) flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        if (SettingsStore.enableFlagLayoutInScreen) flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (SettingsStore.enableFlagDimBehind) flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        if (SettingsStore.enableFlagNotFocusable) flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type, flags, PixelFormat.TRANSLUCENT);
        if (SettingsStore.enableFlagSoftInputAlwaysHidden)
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        int ui = 0;
        if (SettingsStore.enableFlagImmersive) ui |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (SettingsStore.enableFlagLayoutHideNavigation || SettingsStore.hideNavigationBar)
            ui |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        params.systemUiVisibility = ui;
        return params;
    }

    /**
     * Double tap on the AOD's background unlocks it (Unlock_By_Double_Click); so does a fling in a
     * direction whose Unlock_By_Scroll_* is on, past swipeThreshold px and swipeVelocityThreshold px/s.
     * The scroller takes the background's touches, so it hands them to the detector too and still
     * scrolls; side swipes over the feeds flipper stay the flipper's.
     */
    private void setUnlockGestures(View root) {
        GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!SettingsStore.unlockByDoubleClick) return false;
                unlock();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // a drag the scroller took over from a row was not seen from its start
                if (e1 == null || e1.getDownTime() != e2.getDownTime()
                        || !unlockBySwipe(e2.getX() - e1.getX(), e2.getY() - e1.getY(), velocityX, velocityY))
                    return false;
                unlock();
                return true;
            }
        });
        root.setOnTouchListener((v, event) -> detector.onTouchEvent(event) || true);
        root.findViewById(R.id.aod_scroller).setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            return false;
        });
        androidx.core.view.ViewCompat.addOnUnhandledKeyEventListener(root, (v, event) -> onUnlockKey(event));
    }

    /** Whether a fling of (dx, dy) px at (vx, vy) px/s is a swipe whose Unlock_By_Scroll_* is on. */
    private static boolean unlockBySwipe(float dx, float dy, float vx, float vy) {
        if (Math.abs(dy) > Math.abs(dx)) {
            if (Math.abs(dy) < SettingsStore.swipeThreshold || Math.abs(vy) < SettingsStore.swipeVelocityThreshold) return false;
            return dy < 0 ? SettingsStore.unlockByScrollUp : SettingsStore.unlockByScrollDown;
        }
        if (Math.abs(dx) < SettingsStore.swipeThreshold || Math.abs(vx) < SettingsStore.swipeVelocityThreshold) return false;
        return dx < 0 ? SettingsStore.unlockByScrollLeft : SettingsStore.unlockByScrollRight;
    }

    /**
     * The volume keys (Unlock_By_Volume_Buttons) and the back key (Unlock_By_Back_Button) unlock
     * when the AOD's views leave them unhandled (the overlay window is focusable unless
     * Enable_Flag_Not_Focusable); the key's release unlocks, its press is kept from the system.
     */
    private boolean onUnlockKey(android.view.KeyEvent event) {
        int code = event.getKeyCode();
        boolean on = code == android.view.KeyEvent.KEYCODE_BACK ? SettingsStore.unlockByBackButton
                : (code == android.view.KeyEvent.KEYCODE_VOLUME_UP || code == android.view.KeyEvent.KEYCODE_VOLUME_DOWN)
                && SettingsStore.unlockByVolumeButtons;
        if (on && event.getAction() == android.view.KeyEvent.ACTION_UP) unlock();
        return on;
    }

    /** The unlock of the AOD's own triggers: the overlay goes, as by a command. */
    private void unlock() {
        SettingsStore.stoppedByCommand = true;
        stopAod();
    }

    //----------------------------- unlock zone (UnlockZone_Enabled) -----------------------------
    /** How long the unlock zone must be held, and the tick of its progress bar, in milliseconds. */
    private static final int UNLOCK_ZONE_HOLD_MS = 1000;
    private static final int UNLOCK_ZONE_TICK_MS = 50;

    /**
     * The unlock zone at the bottom of the AOD: the UnlockZone_Style picture (style_unlockzone_drawables,
     * as Styles_Activity chose it), UnlockZone_Size dp, tinted UnlockZone_Color as the style grid shows
     * it. Holding it runs a TimelyProgressBar above it whose finish unlocks; letting go first stops it.
     */
    private void addUnlockZone() {
        if (!SettingsStore.unlockZoneEnabled) return;
        int size = (int) (SettingsStore.unlockZoneSize * getResources().getDisplayMetrics().density);
        android.content.res.TypedArray styles = getResources().obtainTypedArray(R.array.style_unlockzone_drawables);
        ImageView zone = new ImageView(this);
        zone.setId(R.id.aod_unlock_zone);
        zone.setImageDrawable(styles.getDrawable(SettingsStore.unlockZoneStyle));
        styles.recycle();
        zone.setColorFilter(SettingsStore.unlockZoneColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        android.widget.FrameLayout.LayoutParams zoneParams = new android.widget.FrameLayout.LayoutParams(size, size,
                android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL);
        zoneParams.bottomMargin = size / 2;
        ((ViewGroup) aodView).addView(zone, zoneParams);

        ir.sellario.cryptowake2.views.TimelyProgressBar bar = new ir.sellario.cryptowake2.views.TimelyProgressBar(
                this, null, android.R.attr.progressBarStyleHorizontal);
        bar.setId(R.id.aod_unlock_progress);
        bar.setVisibility(View.INVISIBLE);
        bar.setFinishEventListener(this::unlock);
        android.widget.FrameLayout.LayoutParams barParams = new android.widget.FrameLayout.LayoutParams(size * 2, -2,
                android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL);
        barParams.bottomMargin = size * 2;
        ((ViewGroup) aodView).addView(bar, barParams);

        zone.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    bar.startProgress(UNLOCK_ZONE_HOLD_MS, UNLOCK_ZONE_TICK_MS, 100, false, false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    bar.stopProgress();
                    break;
            }
            return true;
        });
    }

    //----------------------------- unlock shortcuts (Unlock_Shortcut1..4_Enabled) -----------------------------
    /**
     * Beside the unlock zone (slots 1 and 2 on its left, 3 and 4 on its right), the launcher icon of
     * each enabled slot whose app Shortcut_Picker_Activity saved (Unlock_Shortcut*_Src), the unlock
     * zone's size, tinted UnlockZone_Color in Shortcuts_Color_Mode (a PorterDuff mode). A tap
     * unlocks as the unlock zone does and starts the app.
     */
    private void addShortcuts() {
        boolean[] enabled = {SettingsStore.unlockShortcut1Enabled, SettingsStore.unlockShortcut2Enabled,
                SettingsStore.unlockShortcut3Enabled, SettingsStore.unlockShortcut4Enabled};
        String[] apps = {SettingsStore.unlockShortcut1Src, SettingsStore.unlockShortcut2Src,
                SettingsStore.unlockShortcut3Src, SettingsStore.unlockShortcut4Src};
        int size = (int) (SettingsStore.unlockZoneSize * getResources().getDisplayMetrics().density);
        for (int i = 0; i < apps.length; i++) {
            // an app without a launcher activity has nothing to start
            Intent launch = enabled[i] && !apps[i].isEmpty() ? getPackageManager().getLaunchIntentForPackage(apps[i]) : null;
            if (launch == null) continue;
            ImageView shortcut = new ImageView(this);
            shortcut.setTag("SHORTCUT" + (i + 1));
            shortcut.setImageDrawable(new app.font.AppManager(this).getAppIcon(apps[i]));
            shortcut.setColorFilter(SettingsStore.unlockZoneColor, android.graphics.PorterDuff.Mode.valueOf(SettingsStore.shortcutsColorMode));
            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(size, size,
                    android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL);
            params.bottomMargin = size / 2;
            // one and a half sizes apart, the zone in the middle
            int offset = (i < 2 ? i - 2 : i - 1) * size * 3 / 2;
            params.leftMargin = Math.max(offset, 0);
            params.rightMargin = Math.max(-offset, 0);
            shortcut.setOnClickListener(v -> {
                unlock();
                startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            });
            ((ViewGroup) aodView).addView(shortcut, params);
        }
    }

    //----------------------------- brightness -----------------------------
    // The AOD's brightness (Brightness, or the light sensor with Brightness_Auto); the screen's
    // own brightness is saved first and comes back when the AOD goes.
    private BrightnessController brightness;
    private boolean brightnessSaved;
    private SensorManager sensorManager;
    private final SensorEventListener lightListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            SettingsStore.lightSensorValue = event.values[0];
            brightness.applyBrightnessForLight(1, false);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private void applyBrightness() {
        brightness = new BrightnessController(this);
        try {
            brightness.saveOldBrightness();
            brightnessSaved = true;
        } catch (Settings.SettingNotFoundException e) {
            brightnessSaved = false;
        }
        brightness.applyBrightnessForLight(1, false);
        if (SettingsStore.brightnessAuto) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            Sensor light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (light != null) sensorManager.registerListener(lightListener, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void restoreBrightness() {
        if (sensorManager != null) sensorManager.unregisterListener(lightListener);
        sensorManager = null;
        if (brightnessSaved) brightness.restoreDefaultBrightness();
    }

    //=============================== hosted widgets ===============================
    // Each widget: one add* method keyed on its *_Enabled preference, called from addWidgets,
    // and its refresh in refreshViews. The order of the calls is the order on screen.

    private void addWidgets() {
        addChart();
        addPersonalWidgets();
        addFeeds();
        flipFeeds();
        addAssistantWidgets();
        addDashboard();
    }

    /** Called every REFRESH_MS while the AOD is shown. */
    private void refreshViews() {
        refreshPersonalWidgets();
        refreshFeeds();
    }

    /** TO_WIDGET extras (ReceiverPhoneCall, ReceiverGadgetBridge): COMMAND, CALLER_NO, CALLER_NAME, STATE. */
    private void toWidget(Intent intent) {
        String toWidget = intent.getStringExtra("TO_WIDGET");
        String command = intent.getStringExtra("COMMAND");
        Log.d(tag, "TO_WIDGET " + toWidget + " COMMAND " + command);
        if ("ASSISTANT".equals(toWidget)) toAssistantWidgets(intent);
    }

    /** "ir.sellario.cryptowake2.SERVICE_COMMAND" (COMMAND, VALUE_1, VALUE_2) from Service_VoiceRecognition. */
    private void onServiceCommand(Intent intent) {
        if (assistantView != null && "VOICE-STATE".equals(intent.getStringExtra("COMMAND")))
            assistantView.onRecognizerEvent(intent.getStringExtra("VALUE_1"), intent.getStringExtra("VALUE_2"));
    }

    /** "NOTIFICATIONS_CHANGE_BROADCAST" from Service_NotificationListener. */
    private void onNotificationsChanged(Intent intent) {
        showNotifications();
    }

    //----------------------------- fingerprint (Unlock_By_Fingerprint) -----------------------------
    private app.callbacks.FingerprintHandler fingerprintHandler;
    private final Runnable fingerprintStart = () -> {
        if (fingerprintHandler != null)
            fingerprintHandler.startListening((android.hardware.fingerprint.FingerprintManager) getSystemService(FINGERPRINT_SERVICE), null);
    };

    /** Listens for a fingerprint, Fingerprint_Register_Delay ms after the AOD shows; a match unlocks. */
    private void startFingerprint() {
        if (!SettingsStore.unlockByFingerprint || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || getSystemService(FINGERPRINT_SERVICE) == null) return;
        fingerprintHandler = new app.callbacks.FingerprintHandler(this);
        fingerprintHandler.setCallback(new app.callbacks.FingerprintHandler.FingerprintCallback() {
            @Override public void onError(int errorCode, String error) {}
            @Override public void onFailed() {}
            @Override public void onHelp(int helpCode, String overlayHelp) {}
            @Override
            public void onSucceeded() {
                SettingsStore.stoppedByCommand = true;
                stopAod();
            }
        });
        handler.postDelayed(fingerprintStart, SettingsStore.fingerprintRegisterDelay);
    }

    private void stopFingerprint() {
        handler.removeCallbacks(fingerprintStart);
        if (fingerprintHandler != null) fingerprintHandler.cancelListening();
        fingerprintHandler = null;
    }

    //----------------------------- chart (Chart_Enabled) -----------------------------
    private void addChart() {
        if (!SettingsStore.chartEnabled) return;
        View chart = inflater.inflate(R.layout.aod_chart, container, false);
        chartStatus = chart.findViewById(R.id.aod_chart_status);
        chartImage = chart.findViewById(R.id.aod_chart);
        container.addView(chart);
    }

    /**
     * Draws the klines of ChartFetchTask ([openTime, open, high, low, close, ...] rows) as candles
     * in the AOD's chart, or shows the status alone when data is null.
     */
    public static void drawChart(String index, String exchange, String interval, String sourceCoin,
                                 String targetCoin, String status, JSONArray data) {
        Service_AOD aod = instance;
        if (aod == null || aod.chartStatus == null) return;
        aod.chartStatus.setText(sourceCoin + "/" + targetCoin + " " + interval + " " + exchange + " " + status);
        if (data == null || data.length() == 0) {
            aod.chartImage.setImageDrawable(null);
            return;
        }
        int n = data.length();
        double[][] candles = new double[n][4];
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            JSONArray row = data.optJSONArray(i);
            if (row == null) continue;
            for (int k = 0; k < 4; k++) candles[i][k] = row.optDouble(k + 1, 0);
            min = Math.min(min, candles[i][2]);
            max = Math.max(max, candles[i][1]);
        }
        int width = 600, height = 200;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        double range = max > min ? max - min : 1;
        float step = (float) width / n;
        for (int i = 0; i < n; i++) {
            double open = candles[i][0], high = candles[i][1], low = candles[i][2], close = candles[i][3];
            paint.setColor(ContextCompat.getColor(aod, close >= open ? R.color.aod_chart_up : R.color.aod_chart_down));
            float x = step * i + step / 2;
            canvas.drawLine(x, y(high, min, range, height), x, y(low, min, range, height), paint);
            float top = y(Math.max(open, close), min, range, height);
            float bottom = Math.max(y(Math.min(open, close), min, range, height), top + 1);
            canvas.drawRect(x - step / 3, top, x + step / 3, bottom, paint);
        }
        aod.chartImage.setImageBitmap(bitmap);
    }

    private static float y(double value, double min, double range, int height) {
        return (float) (height - (value - min) / range * height);
    }

    //------ personal widgets: clock, date, world time, events, notes, alarms, steps (area C) ------
    // Clock_Enabled, Date_Enabled, WorldTime_Enabled, Events_Enabled, Note_Enabled, Alarm_Enabled,
    // Pedometer_Enabled. The widgets are created in code with the service as their context; a long
    // press on one opens its editor (below).
    private ClocksView clocksView;
    private TextView dateView;
    private Custom_WorldTime_View_Cluster worldTimeView;
    private Custom_Events_View_Cluster eventsView;
    private Custom_Note_View_Cluster notesView;
    private Custom_Alarm_View_Cluster alarmsView;
    private Custom_Pedometer_View pedometerView;
    /** Ticks between two calendar queries. */
    private static final int EVENTS_EVERY_TICKS = 60;
    private int eventsTicks;

    private void addPersonalWidgets() {
        if (SettingsStore.screenWidth == 0) {
            SettingsStore.screenWidth = getResources().getDisplayMetrics().widthPixels;
            SettingsStore.screenHeight = getResources().getDisplayMetrics().heightPixels;
        }
        clocksView = SettingsStore.clockEnabled ? buildClock() : null;
        dateView = SettingsStore.dateEnabled ? buildDate() : null;
        worldTimeView = SettingsStore.worldTimeEnabled ? buildWorldTime() : null;
        eventsView = null;
        if (SettingsStore.eventsEnabled) {
            eventsView = new Custom_Events_View_Cluster(this, null);
            eventsView.createViews(SettingsStore.eventsMaxRows, SettingsStore.dateFont, SettingsStore.dateSize,
                    SettingsStore.dateColor, false);
            eventsTicks = 0;
        }
        notesView = SettingsStore.noteEnabled ? buildNotes() : null;
        alarmsView = SettingsStore.alarmEnabled ? buildAlarms() : null;
        pedometerView = SettingsStore.pedometerEnabled ? buildPedometer() : null;
        for (View v : new View[]{clocksView, dateView, worldTimeView, eventsView, notesView, alarmsView, pedometerView})
            if (v != null) container.addView(v);
        refreshPersonalWidgets();
    }

    /** From removeAod: the panels go with the window. */
    private void removePersonalWidgets() {
        unregisterReceiver(powerReceiver);
        panelLayer = null;
        if (webWindow != null) webWindow.release();
        webWindow = null;
        SettingsStore.webWindowOpen = false;
    }

    private ClocksView buildClock() {
        ClocksView clock = new ClocksView(this);
        clock.buildClocks(this, SettingsStore.clockStyleName, SettingsStore.clockFont, SettingsStore.clockSize,
                SettingsStore.clockColor, SettingsStore.shadowsColor, SettingsStore.shadowsDistance,
                SettingsStore.shadowsRadius, SettingsStore.clockHandColor, SettingsStore.amPmEnabled);
        clock.configureAnalog(SettingsStore.clockSecondHand, SettingsStore.clockSecondHand);
        clock.setOnLongClickListener(v -> openEditor("WIDGET_CLOCK"));
        return clock;
    }

    private TextView buildDate() {
        TextView date = new TextView(this);
        date.setId(R.id.aod_date_line);
        date.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        date.setTextColor(SettingsStore.dateColor);
        date.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, SettingsStore.dateSize);
        date.setTypeface(new FontLoader().loadTypeface(this, SettingsStore.dateFont));
        date.setOnLongClickListener(v -> openEditor("WIDGET_DATE"));
        return date;
    }

    private Custom_WorldTime_View_Cluster buildWorldTime() {
        Custom_WorldTime_View_Cluster worldTime = new Custom_WorldTime_View_Cluster(this, null);
        worldTime.createItems(SettingsStore.worldTimeTypes.size(), SettingsStore.worldTimeFont,
                SettingsStore.worldTimeSize, SettingsStore.worldTimeColor);
        worldTime.setOnLongClickListener(v -> openEditor("WIDGET_WORLDTIME"));
        return worldTime;
    }

    private Custom_Note_View_Cluster buildNotes() {
        Custom_Note_View_Cluster notes = new Custom_Note_View_Cluster(this, null);
        notes.setButtonPressedEventListener(widgetActions::onAction);
        notes.loadNotes(SettingsStore.noteFont, SettingsStore.noteSize, SettingsStore.noteColor, false);
        notes.applyState(2);
        return notes;
    }

    private Custom_Alarm_View_Cluster buildAlarms() {
        Custom_Alarm_View_Cluster alarms = new Custom_Alarm_View_Cluster(this, null);
        alarms.setButtonPressedEventListener(widgetActions::onAction);
        alarms.rebuildAlarms(SettingsStore.alarmFont, SettingsStore.alarmSize, SettingsStore.alarmColor,
                SettingsStore.shadowsColor, SettingsStore.shadowsDistance, SettingsStore.shadowsRadius, false);
        return alarms;
    }

    private Custom_Pedometer_View buildPedometer() {
        Custom_Pedometer_View pedometer = new Custom_Pedometer_View(this, null);
        pedometer.setPedometer_Font(SettingsStore.pedometerFont);
        pedometer.setPedometer_TextSize(android.util.TypedValue.COMPLEX_UNIT_SP, SettingsStore.pedometerSize);
        pedometer.setPedometer_Color(SettingsStore.pedometerColor);
        pedometer.setOnLongClickListener(v -> openEditor("WIDGET_PEDOMETER"));
        return pedometer;
    }

    /** The refresh each widget's sync methods expect, once a tick. */
    private void refreshPersonalWidgets() {
        if (clocksView != null) clocksView.updateTime();
        if (dateView != null)
            dateView.setText(new TimeFormatter().formatDate(SettingsStore.dateStyle, TimeZone.getDefault().getID(),
                    SettingsStore.calendarType, this));
        if (worldTimeView != null) worldTimeView.refreshItems();
        if (eventsView != null && eventsTicks-- <= 0) {
            eventsTicks = EVENTS_EVERY_TICKS;
            QueryParams[] events = CalendarEvents.queryUpcomingEvents(this, SettingsStore.eventsMaxDays);
            // null: no READ_CALENDAR permission
            if (events != null) eventsView.bindEvents(events);
        }
        if (pedometerView != null) pedometerView.setPedometer_Text(String.valueOf(SettingsStore.stepCount));
    }

    /**
     * Gestures and edit mode of the note and alarm widgets. While a note or an alarm is being
     * typed (EXTEND) the window takes focus so the keyboard can reach it; RETURN gives it back.
     * A long press opens the widget's editor.
     */
    private final Custom_Note_View_Cluster.ButtonPressedListener widgetActions = (widget, action, value) -> {
        Log.d(tag, widget + " " + action);
        if (action.equals("LONG_PRESS")) openEditor(widget);
        // null while the widgets are still being built, before the window is added
        WindowManager.LayoutParams params = aodView == null ? null : (WindowManager.LayoutParams) aodView.getLayoutParams();
        if (params == null) return;
        if (action.equals("EXTEND")) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowManager.updateViewLayout(aodView, params);
        } else if (action.equals("RETURN")) {
            params.flags = windowParams().flags;
            windowManager.updateViewLayout(aodView, params);
        }
    };

    //------ feeds: crypto, FX, stock, wallet, mining rows, chart, weather, forecast (area B) ------
    // Feeds_Enabled with Crypto_Enabled, Fx_Enabled, Stock_Enabled, Wallet_Enabled, Mining_Enabled;
    // Chart_Enabled, Weather_Enabled, Forecast_Enabled. The rows are the List_Object_Feeds_* lists
    // the editors saved (read by loadPrefs); on each tick a cluster fetches its stale rows (their
    // *_Refresh_Delay, unless *_Auto_Refresh is off) and strikes through the stale or failed ones;
    // until then a row shows the result saved with it.
    private Custom_Crypto_View_Cluster cryptoView;
    private Custom_Fx_View_Cluster fxView;
    private Custom_Stock_View_Cluster stockView;
    private Custom_Wallet_View_Cluster walletView;
    private Custom_Mining_View_Cluster miningView;
    private TextView weatherView;
    private Custom_Forecast_View forecastView;
    private long chartFetched, weatherFetched, forecastFetched, forecastShown;

    private void addFeeds() {
        cryptoView = null; fxView = null; stockView = null; walletView = null; miningView = null;
        weatherView = null; forecastView = null;
        chartFetched = 0; weatherFetched = 0; forecastFetched = 0; forecastShown = 0;
        if (SettingsStore.feedsEnabled) {
            String font = SettingsStore.feedsFont;
            int size = SettingsStore.feedsSize, color = SettingsStore.feedsColor;
            boolean site = SettingsStore.feedsProviderEnabled, keyIcon = SettingsStore.feedsShowApiKeyIcon;
            if (SettingsStore.cryptoEnabled && SettingsStore.cryptoFeeds != null) {
                cryptoView = new Custom_Crypto_View_Cluster(this, null);
                cryptoView.setupViews(SettingsStore.cryptoFeeds.size(), font, size, color, SettingsStore.cryptoRefreshDelay, 0, site, false, keyIcon);
                int chart = chartRow();
                for (int i = 0; i < SettingsStore.cryptoFeeds.size(); i++) {
                    KlineIndicatorSettings f = SettingsStore.cryptoFeeds.get(i);
                    cryptoView.bindView(i, f.getSource(), f.getBase(), f.getQuote(), f.getDigitMode(), i == chart, feedKeys(f.getSource(), "CRYPTO"));
                    if (saved(f.getTarget())) cryptoView.updateValue(i, f.getTarget(), false, "");
                    // Crypto_Interactive: a tap on a row makes it the chart row
                    final int row = i;
                    if (SettingsStore.cryptoInteractive)
                        cryptoView.findViewWithTag("CRYPTO" + i).setOnClickListener(v -> { cryptoView.set_chart_icon_switch(row); chartFetched = 0; });
                }
                setManualRefresh(cryptoView, "CRYPTO", SettingsStore.cryptoFeeds.size(), () -> {
                    cryptoView.set_refresh_icon(7);
                    cryptoView.syncIfStale(SettingsStore.cryptoFeeds, 0, true);
                });
                container.addView(cryptoView);
            }
            if (SettingsStore.fxEnabled && SettingsStore.fxFeeds != null) {
                fxView = new Custom_Fx_View_Cluster(this, null);
                fxView.setup(SettingsStore.fxFeeds.size(), font, size, color, SettingsStore.fxRefreshDelay, 0, site, keyIcon);
                for (int i = 0; i < SettingsStore.fxFeeds.size(); i++) {
                    FourSignificantSettings f = SettingsStore.fxFeeds.get(i);
                    fxView.updateItem(i, f.getSource(), f.getPrimary(), f.getSecondary(), f.getDigitMode(), false, feedKeys(f.getSource(), "FX"));
                    if (saved(f.getTarget())) fxView.updateItemData(i, f.getTarget(), false, "");
                }
                setManualRefresh(fxView, "FX", SettingsStore.fxFeeds.size(), () -> {
                    fxView.set_refresh_icon(7);
                    fxView.syncValues(SettingsStore.fxFeeds, 0, true);
                });
                container.addView(fxView);
            }
            if (SettingsStore.stockEnabled && SettingsStore.stockFeeds != null) {
                stockView = new Custom_Stock_View_Cluster(this, null);
                stockView.initItems(SettingsStore.stockFeeds.size(), font, size, color, SettingsStore.stockRefreshDelay, 0, site, keyIcon);
                for (int i = 0; i < SettingsStore.stockFeeds.size(); i++) {
                    RatesSettings f = SettingsStore.stockFeeds.get(i);
                    stockView.updateItem(i, f.getSource(), f.getValue(), f.getCurrency(), f.getDigitMode(), false, feedKeys(f.getSource(), "STOCK"));
                    if (saved(f.getTarget())) stockView.setItemValue(i, f.getTarget(), false, "");
                }
                setManualRefresh(stockView, "STOCK", SettingsStore.stockFeeds.size(), () -> {
                    stockView.set_refresh_icon(7);
                    stockView.syncItems(SettingsStore.stockFeeds, 0, true);
                });
                container.addView(stockView);
            }
            if (SettingsStore.walletEnabled && SettingsStore.walletFeeds != null) {
                walletView = new Custom_Wallet_View_Cluster(this, null);
                walletView.initItems(SettingsStore.walletFeeds.size(), font, size, color, SettingsStore.walletRefreshDelay, 0, site, keyIcon);
                for (int i = 0; i < SettingsStore.walletFeeds.size(); i++) {
                    FiveSignificantRatesSettings f = SettingsStore.walletFeeds.get(i);
                    walletView.updateItem(i, f.getSource(), f.getPrimary(), f.getTertiary(), f.getSecondary(), f.getDigitMode(), feedKeys(f.getSource(), "WALLET"));
                    if (saved(f.getTarget())) walletView.setItemValue(i, f.getTarget(), false, "");
                }
                setManualRefresh(walletView, "WALLET", SettingsStore.walletFeeds.size(), () -> {
                    walletView.set_refresh_icon(7);
                    walletView.syncItems(SettingsStore.walletFeeds, 0, true);
                });
                container.addView(walletView);
            }
            if (SettingsStore.miningEnabled && SettingsStore.miningFeeds != null) {
                miningView = new Custom_Mining_View_Cluster(this, null);
                miningView.setup(SettingsStore.miningFeeds.size(), font, size, color, SettingsStore.miningRefreshDelay, 0, site, keyIcon);
                for (int i = 0; i < SettingsStore.miningFeeds.size(); i++) {
                    FiveSignificantSettings f = SettingsStore.miningFeeds.get(i);
                    // the row hands (coin, address, pool) to MiningTask
                    miningView.updateItem(i, f.getPrimary(), f.getTertiary(), f.getSecondary(), f.getDigitMode(), f.getSource(), feedKeys(f.getSource(), "MINING"));
                    if (saved(f.getCloseValue()))
                        miningView.updateItemData(i, f.getCloseValue(), f.getHighValue(), f.getLowValue(), false, "");
                }
                setManualRefresh(miningView, "MINING", SettingsStore.miningFeeds.size(), () -> {
                    miningView.set_refresh_icon(7);
                    miningView.syncValues(SettingsStore.miningFeeds, 0, true);
                });
                container.addView(miningView);
            }
        }
        if (SettingsStore.weatherEnabled) {
            weatherView = new TextView(this);
            weatherView.setId(R.id.aod_weather_line);
            weatherView.setTextColor(SettingsStore.weatherColor);
            weatherView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, SettingsStore.weatherSize);
            weatherView.setTypeface(new FontLoader().loadTypeface(this, SettingsStore.weatherFont));
            container.addView(weatherView);
        }
        if (SettingsStore.forecastEnabled) {
            forecastView = new Custom_Forecast_View(this, null);
            forecastView.applyStyle(SettingsStore.weatherColor, SettingsStore.weatherSize, SettingsStore.weatherFont, SettingsStore.weatherUnit);
            container.addView(forecastView);
        }
        refreshFeeds();
    }

    /**
     * A long press on a feed row fetches every row of its cluster now ("MANUAL UPDATE"), the way
     * rows update when *_Auto_Refresh is off; the next tick puts the title and key icons back.
     */
    private boolean manualRefreshed;

    private void setManualRefresh(View cluster, String tagPrefix, int count, Runnable sync) {
        for (int i = 0; i < count; i++)
            cluster.findViewWithTag(tagPrefix + i).setOnLongClickListener(v -> {
                sync.run();
                manualRefreshed = true;
                return true;
            });
    }

    /**
     * Whether a row holds the result of its last finished fetch (saved with the row, see
     * FeedsPairView.storeResultState); a row not fetched yet holds "NA" (resetLimits). The rows
     * show it from the start, since a row fetches again only once its refresh delay has passed.
     */
    private static boolean saved(String value) {
        return value != null && !value.equals("NA");
    }

    /** The crypto row whose chart is drawn: the one marked for the chart (custom), else Chart_Selected. */
    private static int chartRow() {
        for (int i = 0; i < SettingsStore.cryptoFeeds.size(); i++)
            if (SettingsStore.cryptoFeeds.get(i).isCustom()) return i;
        return SettingsStore.chartSelected;
    }

    /** {key, type} of a row's provider; a provider outside the API-key list takes no key ("NR"). */
    private static String[] feedKeys(String provider, String type) {
        if (provider == null || !SettingsStore.personalApiKeys.containsKey(provider)) return new String[]{"NOTREQUIRED", "NR"};
        return AppUtils.getApiKeyByType(provider, true, 0, type);
    }

    private void refreshFeeds() {
        long now = System.currentTimeMillis();
        if (manualRefreshed) {
            manualRefreshed = false;
            if (cryptoView != null) cryptoView.resetViews();
            if (fxView != null) fxView.refreshTitle();
            if (stockView != null) stockView.resetTitle();
            if (walletView != null) walletView.resetTitle();
            if (miningView != null) miningView.refreshTitle();
        }
        if (cryptoView != null) {
            if (SettingsStore.cryptoAutoRefresh) cryptoView.syncIfStale(SettingsStore.cryptoFeeds, SettingsStore.cryptoRefreshDelay * 1000, false);
            cryptoView.updatePausedState(SettingsStore.cryptoFeeds);
        }
        if (fxView != null) {
            if (SettingsStore.fxAutoRefresh) fxView.syncValues(SettingsStore.fxFeeds, SettingsStore.fxRefreshDelay * 60000, false);
            fxView.updatePausedStates(SettingsStore.fxFeeds);
        }
        if (stockView != null) {
            if (SettingsStore.stockAutoRefresh) stockView.syncItems(SettingsStore.stockFeeds, SettingsStore.stockRefreshDelay * 60000, false);
            stockView.updatePauseStates(SettingsStore.stockFeeds);
        }
        if (walletView != null) {
            if (SettingsStore.walletAutoRefresh) walletView.syncItems(SettingsStore.walletFeeds, SettingsStore.walletRefreshDelay * 60000, false);
            walletView.updatePauseStates(SettingsStore.walletFeeds);
        }
        if (miningView != null) {
            if (SettingsStore.miningAutoRefresh) miningView.syncValues(SettingsStore.miningFeeds, SettingsStore.miningRefreshDelay * 60000, false);
            miningView.updatePausedStates(SettingsStore.miningFeeds);
        }
        // the chart row's klines, every Chart_Refresh_Delay seconds
        if (chartStatus != null && SettingsStore.cryptoFeeds != null && now > chartFetched + SettingsStore.chartRefreshDelay * 1000L) {
            int row = chartRow();
            if (row >= 0 && row < SettingsStore.cryptoFeeds.size()) {
                KlineIndicatorSettings f = SettingsStore.cryptoFeeds.get(row);
                chartFetched = now;
                new ChartFetchTask(this).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, f.getSource(), f.getBase(), f.getQuote(),
                        f.getInterval(), f.getKind(), String.valueOf(SettingsStore.chartLimit), "0", String.valueOf(row));
            }
        }
        // weather and forecast, every Weather_/Forecast_Refresh_Delay minutes
        if (weatherView != null) {
            if (now > weatherFetched + SettingsStore.weatherRefreshDelay * 60000L) {
                weatherFetched = now;
                new WeatherFetcher(this).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, SettingsStore.weatherLocation, SettingsStore.weatherUnit, SettingsStore.weatherLang);
            }
            if (SettingsStore.weather.getTemp() != null)
                weatherView.setText(SettingsStore.weather.getTemp() + (SettingsStore.weatherUnit.equals("metric") ? "°c " : SettingsStore.weatherUnit.equals("imperial") ? "°F " : "°K ")
                        + SettingsStore.weather.getDescription());
        }
        if (forecastView != null) {
            if (now > forecastFetched + SettingsStore.forecastRefreshDelay * 60000L) {
                forecastFetched = now;
                new ForecastTask(this).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, SettingsStore.weatherLocation, SettingsStore.weatherUnit,
                        SettingsStore.weatherLang, String.valueOf(SettingsStore.quoteInfos.length));
            }
            if (SettingsStore.forecastLastUpdate != forecastShown && SettingsStore.quoteInfos[5] != null && SettingsStore.quoteInfos[5].getTitle() != null) {
                forecastShown = SettingsStore.forecastLastUpdate;
                QuoteInfo[] q = SettingsStore.quoteInfos;
                forecastView.setItem1(q[0].getTitle(), q[0].getTime(), q[0].translateLabelB("0"), q[0].translateLabelA("0"));
                forecastView.setItem2(q[1].getTitle(), q[1].getTime(), q[1].translateLabelB("0"), q[1].translateLabelA("0"));
                forecastView.setItem3(q[2].getTitle(), q[2].getTime(), q[2].translateLabelB("0"), q[2].translateLabelA("0"));
                forecastView.setItem4(q[3].getTitle(), q[3].getTime(), q[3].translateLabelB("0"), q[3].translateLabelA("0"));
                forecastView.setItem5(q[4].getTitle(), q[4].getTime(), q[4].translateLabelB("0"), q[4].translateLabelA("0"));
                forecastView.setItem6(q[5].getTitle(), q[5].getTime(), q[5].translateLabelB("0"), q[5].translateLabelA("0"));
            }
        }
    }

    //------ assistant, caller ID, mirrored notifications (area D) ------
    // Assistant_Enabled, CallerID_Enabled, Notifications_Enabled. The caller panel stays hidden
    // until ReceiverPhoneCall reports a ringing call; the notification rows are rebuilt from
    // SettingsStore.notificationsByKey on each NOTIFICATIONS_CHANGE_BROADCAST.
    private Custom_Assistant_View assistantView;
    private Custom_Caller_View callerView;
    private LinearLayout notificationsHolder;
    /**
     * Gadgetbridge sends its states as implicit broadcasts, which reach a receiver declared in the
     * manifest only below Android 8, so the AOD also registers one while it runs.
     */
    private final ir.sellario.cryptowake2.receivers.ReceiverGadgetBridge gadgetBridgeReceiver =
            new ir.sellario.cryptowake2.receivers.ReceiverGadgetBridge();

    private static IntentFilter gadgetBridgeActions() {
        IntentFilter filter = new IntentFilter("nodomain.freeyourgadget.gadgetbridge.FellAsleep");
        filter.addAction("nodomain.freeyourgadget.gadgetbridge.WokeUp");
        filter.addAction("nodomain.freeyourgadget.gadgetbridge.StartNonWear");
        return filter;
    }

    private void addAssistantWidgets() {
        // an assistant left from an earlier AOD window is not reused
        if (assistantView != null && assistantView.getParent() != container) assistantView = null;
        if (SettingsStore.assistantEnabled && assistantView == null) {
            assistantView = new Custom_Assistant_View(this, null);
            assistantView.setButtonPressedEventListener((widget, action, button) -> Log.d(tag, widget + " " + action));
            assistantView.setCommandListener(this::onAssistantCommand);
            assistantView.applyStyle(SettingsStore.assistantFont, SettingsStore.assistantSize, SettingsStore.assistantColor, false);
            container.addView(assistantView);
            assistantView.setMode("STANDBY", false);
        }
        callerView = null;
        if (SettingsStore.callerIdEnabled) {
            callerView = new Custom_Caller_View(this, null);
            callerView.setCaller_Visibility(View.GONE);
            container.addView(callerView);
        }
        notificationsHolder = null;
        if (SettingsStore.notificationsEnabled) {
            notificationsHolder = new LinearLayout(this);
            notificationsHolder.setOrientation(LinearLayout.VERTICAL);
            container.addView(notificationsHolder);
            showNotifications();
        }
    }

    /** CommandListener of the assistant. */
    private void onAssistantCommand(String command, String id, String label) {
        Log.d(tag, "ASSISTANT " + command + " " + id + " " + label);
        switch (command) {
            case "UNLOCK":
                SettingsStore.stoppedByCommand = true;
                stopAod();
                break;
            case "SHOW":
            case "HIDE":
            case "ENABLE":
            case "DISABLE":
                // the assistant saves <Widget>_Enabled right after telling: then rebuild the widgets
                // from the settings, keeping the assistant itself unless it was the one hidden
                handler.post(() -> {
                    if (container == null) return;
                    SettingsStore.loadPrefs(this);
                    if (!SettingsStore.assistantEnabled) assistantView = null;
                    for (int i = container.getChildCount() - 1; i >= 0; i--)
                        if (container.getChildAt(i) != assistantView) container.removeViewAt(i);
                    addWidgets();
                });
                break;
            case "TOUCH_ACTION":
                onFeedsSwipe(id);
                break;
            case "SEARCH_IN_WINDOW":
                if ("START".equals(label)) openWebWindow(id);
                else hideWebWindow.run();
                break;
            case "REQUEST_PERMISSION":
                // the microphone prompt, or the app's settings for the phone permission; both
                // need the unlocked phone, so the AOD closes
                startActivity(("RECORDING_PERMISSION".equals(id)
                        ? new Intent(this, ir.sellario.cryptowake2.main.Permission_Activities.Recording_Permission_Activity.class)
                        : new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                android.net.Uri.fromParts("package", getPackageName(), null)))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                SettingsStore.stoppedByCommand = true;
                stopAod();
                break;
        }
    }

    /** TO_WIDGET=ASSISTANT: the caller panel (ReceiverPhoneCall) and the Gadgetbridge state (ReceiverGadgetBridge). */
    private void toAssistantWidgets(Intent intent) {
        String command = intent.getStringExtra("COMMAND");
        if (command == null) return;
        switch (command) {
            case "SHOW_CALLER_WITH_CONTACT_PERM":
            case "SHOW_CALLER_NO_CONTACT_PERM":
                if (callerView == null) return;
                callerView.setCaller_Number(intent.getStringExtra("CALLER_NO"));
                callerView.setCaller_Name(intent.getStringExtra("CALLER_NAME"));
                if (command.equals("SHOW_CALLER_WITH_CONTACT_PERM")) showContact(intent.getStringExtra("CALLER_NO"));
                callerView.setCaller_Visibility(View.VISIBLE);
                break;
            case "PHONE_CALL_ENDED":
                if (callerView != null) callerView.setCaller_Visibility(View.GONE);
                break;
            case "SHOW_GADGET_STATE":
                if (assistantView != null) assistantView.showText(intent.getStringExtra("STATE"), "Gadgetbridge");
                break;
        }
    }

    /** The caller's contact (READ_CONTACTS granted): its name and photo; a number not in the contacts keeps the panel as it is. */
    private void showContact(String number) {
        android.net.Uri lookup = android.net.Uri.withAppendedPath(android.provider.ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                android.net.Uri.encode(number));
        try (android.database.Cursor contact = getContentResolver().query(lookup, new String[]{
                android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME, android.provider.ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null)) {
            if (contact == null || !contact.moveToFirst()) return;
            callerView.setCaller_Name(contact.getString(0));
            callerView.setCaller_Photo_URI(contact.getString(1) == null ? null : android.net.Uri.parse(contact.getString(1)));
        }
    }

    /** One NotificationView a mirrored notification still in the shade (not locked by its removal). */
    private void showNotifications() {
        if (notificationsHolder == null) return;
        notificationsHolder.removeAllViews();
        for (Map.Entry<String, NotificationData> entry : SettingsStore.notificationsByKey.entrySet()) {
            NotificationData data = entry.getValue();
            if (data.isLocked()) continue;
            NotificationView row = new NotificationView(this);
            row.setType(data.getBigText());
            row.setFullKey(entry.getKey());
            row.setNotif_AppName_Text(data.getCaption());
            row.setTitle(data.getSubText(), true);
            row.setContent(data.getText(), true);
            row.setIcon(data.getIcon(this), true);
            row.setPicture(data.getPicture(), false);
            row.setProgressValues(data.getPriority(), data.getImportance(), true);
            row.setNotif_Intent(data.getContentIntent());
            row.setIsSticky(data.isExpandable());
            row.setAutoOpen(data.isShowTimestamp());
            row.setNotif_Font(SettingsStore.notificationsFont);
            row.setNotif_Size_Texts(SettingsStore.notificationsSize);
            row.setNotif_Size_Icons(SettingsStore.notificationsSizeIcon);
            row.setNotif_Color(SettingsStore.notificationsColor);
            row.setOnTouchListener(new NotificationDrag(row));
            notificationsHolder.addView(row);
            if (SettingsStore.notificationsRemoveOriginal && !data.isShown()) removeOriginal(entry.getKey());
            data.setShown(true);
        }
    }

    /**
     * Asks Service_NotificationListener to remove a mirrored notification from the shade
     * (Notifications_Remove_Original): a notification of this app whose text is the key.
     */
    private void removeOriginal(String key) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel("remove_original", "Removing notifications", NotificationManager.IMPORTANCE_MIN));
        manager.notify(key.hashCode(), new NotificationCompat.Builder(this, "remove_original")
                .setSmallIcon(R.drawable.c_cancel).setContentTitle("Cryptowake is removing notification")
                .setContentText(key).build());
    }

    /**
     * A tap opens the notification (Notifications_Click_Open) and unlocks; a row dragged to the
     * screen's left edge and held there 4 s is blacklisted on release (Blacklisted_Notifs, keyed
     * like the listener reads it, the value the app's package); let go there sooner, it is removed
     * from the AOD ("Move item to left-most screen to remove", NotificationHelper's example), and
     * while Notifications_Remove_Original is off the Also_Remove_Notif_From_Status_Bar tip tells
     * how the original would go from the shade too.
     */
    private class NotificationDrag implements View.OnTouchListener {
        private final NotificationView row;
        private float startX;
        private long heldSince;

        NotificationDrag(NotificationView row) {
            this.row = row;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getRawX();
                    heldSince = 0;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    row.setTranslationX(event.getRawX() - startX);
                    boolean atEdge = atLeftEdge(event);
                    if (!atEdge) heldSince = 0;
                    else if (heldSince == 0) heldSince = event.getEventTime();
                    row.setReadyToBlacklist(atEdge && event.getEventTime() - heldSince >= 4000);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    row.setTranslationX(0);
                    row.setReadyToBlacklist(false);
                    return true;
                case MotionEvent.ACTION_UP:
                    row.setTranslationX(0);
                    String key = row.getFullKey();
                    if (row.getReadyToBlacklist()) {
                        getSharedPreferences("Blacklisted_Notifs", MODE_PRIVATE).edit()
                                .putString(key, key.split("\\|")[1]).apply();
                        SettingsStore.notificationsByKey.remove(key);
                        showNotifications();
                    } else if (atLeftEdge(event)) {
                        SettingsStore.notificationsByKey.remove(key);
                        showNotifications();
                        if (!SettingsStore.notificationsRemoveOriginal)
                            new app.font.NotificationHelper(Service_AOD.this).showTutorialNotification("Also_Remove_Notif_From_Status_Bar");
                    } else if (Math.abs(event.getRawX() - startX) < 20 && SettingsStore.notificationsClickOpen
                            && row.getNotif_Intent() != null) {
                        try {
                            row.getNotif_Intent().send();
                            row.setAlreadyOpened(true);
                            SettingsStore.stoppedByCommand = true;
                            stopAod();
                        } catch (PendingIntent.CanceledException e) {
                            Log.d(tag, "Notification intent canceled: " + key);
                        }
                    }
                    return true;
            }
            return false;
        }

        private boolean atLeftEdge(MotionEvent event) {
            return event.getRawX() < getResources().getDisplayMetrics().widthPixels / 10f;
        }
    }

    //------ panels over the widgets: per-widget editor, power mode, web window (area C) ------
    /** Holds the panels above the widgets; the editor drags inside a RelativeLayout. */
    private RelativeLayout panelLayer;
    private WebWindowView webWindow;

    private RelativeLayout panelLayer() {
        if (panelLayer == null) {
            panelLayer = new RelativeLayout(this);
            ((ViewGroup) aodView).addView(panelLayer, new ViewGroup.LayoutParams(-1, -1));
        }
        return panelLayer;
    }

    private void addPanel(View panel) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = SettingsStore.screenHeight / 4;
        panelLayer().addView(panel, params);
    }

    /** The preference-key prefix of a widget the editor can change, or null. */
    private static String editorPrefix(String widget) {
        switch (widget) {
            case "WIDGET_CLOCK": return "Clock";
            case "WIDGET_DATE": return "Date";
            case "WIDGET_WORLDTIME": return "WorldTime";
            case "WIDGET_NOTES": return "Note";
            case "WIDGET_ALARMS": return "Alarm";
            case "WIDGET_PEDOMETER": return "Pedometer";
            default: return null;
        }
    }

    private boolean openEditor(String widget) {
        String prefix = editorPrefix(widget);
        if (prefix == null || aodView == null) return false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int[] sizeColor = sizeAndColor(prefix);
        CustomEditorView editor = new CustomEditorView(this);
        editor.setButtonPressedEventListener(this::onEditorCommand);
        addPanel(editor);
        editor.bind(widget, prefs.getBoolean(prefix + "_Always", false), sizeColor[0], 1, sizeColor[1],
                prefs.getString(prefix + "_Font", "fonts/FjallaOne.ttf"), false, new String[]{"NULL", "NULL"}, false);
        return true;
    }

    private static int[] sizeAndColor(String prefix) {
        switch (prefix) {
            case "Clock": return new int[]{SettingsStore.clockSize, SettingsStore.clockColor};
            case "Date": return new int[]{SettingsStore.dateSize, SettingsStore.dateColor};
            case "WorldTime": return new int[]{SettingsStore.worldTimeSize, SettingsStore.worldTimeColor};
            case "Note": return new int[]{SettingsStore.noteSize, SettingsStore.noteColor};
            case "Alarm": return new int[]{SettingsStore.alarmSize, SettingsStore.alarmColor};
            default: return new int[]{SettingsStore.pedometerSize, SettingsStore.pedometerColor};
        }
    }

    /** CustomEditorView's commands: each changes that widget's setting, which is then shown. */
    private void onEditorCommand(String widget, String button, String value) {
        Log.d(tag, "Editor " + widget + " " + button + " " + value);
        String prefix = editorPrefix(widget);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int[] sizeColor = sizeAndColor(prefix);
        SharedPreferences.Editor edit = prefs.edit();
        switch (button) {
            case "SIZE_LEFT_RIGHT":
                edit.putInt(prefix + "_Size", sizeColor[0] + Integer.parseInt(value));
                break;
            case "STYLE_LEFT_RIGHT": {
                FontScanner scanner = new FontScanner();
                String font = prefs.getString(prefix + "_Font", "fonts/FjallaOne.ttf");
                int index = scanner.getAdjacentIndex(font, Integer.parseInt(value), this);
                edit.putString(prefix + "_Font", scanner.listFonts(this).get(index).getKey().path);
                break;
            }
            case "COLOR_LEFT_RIGHT_SMALL":
                edit.putInt(prefix + "_Color", ColorUtils.shadeByName(sizeColor[1], 1, value));
                break;
            case "COLOR_LEFT":
            case "COLOR_RIGHT": {
                float[] hsv = new float[3];
                android.graphics.Color.colorToHSV(sizeColor[1], hsv);
                hsv[0] = (hsv[0] + (button.equals("COLOR_LEFT") ? 330 : 30)) % 360;
                edit.putInt(prefix + "_Color", android.graphics.Color.HSVToColor(hsv));
                break;
            }
            case "SHOW_ALWAYS":
                edit.putBoolean(prefix + "_Always", value.equals("TRUE"));
                break;
            case "OPEN_SETTINGS":
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            case "PURCHASE_PACK":
                startActivity(new Intent(this, PurchaseListActivity.class).putExtra("SELECTED", "FULL_PACK")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            default:
                return;
        }
        edit.commit();
        SettingsStore.loadPrefs(this);
        showStyle(prefix);
    }

    /** Rebuilds a widget in its place with its settings as now stored. */
    private void showStyle(String prefix) {
        switch (prefix) {
            case "Clock": clocksView = (ClocksView) replace(clocksView, buildClock()); break;
            case "Date": dateView = (TextView) replace(dateView, buildDate()); break;
            case "WorldTime": worldTimeView = (Custom_WorldTime_View_Cluster) replace(worldTimeView, buildWorldTime()); break;
            case "Note": notesView = (Custom_Note_View_Cluster) replace(notesView, buildNotes()); break;
            case "Alarm": alarmsView = (Custom_Alarm_View_Cluster) replace(alarmsView, buildAlarms()); break;
            case "Pedometer": pedometerView = (Custom_Pedometer_View) replace(pedometerView, buildPedometer()); break;
        }
        refreshPersonalWidgets();
    }

    private View replace(View old, View fresh) {
        if (old == null || container == null) return old;
        int index = container.indexOfChild(old);
        container.removeView(old);
        container.addView(fresh, index);
        return fresh;
    }

    /** A charger plugged in while the AOD shows: the power-mode chooser. */
    private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (aodView == null) return;
            PowerDialogView dialog = new PowerDialogView(Service_AOD.this);
            dialog.setDialogHeader("Charging");
            dialog.setDialogTitle("Power mode while charging?");
            dialog.setPowerModeEventListener(mode -> {
                PreferenceManager.getDefaultSharedPreferences(Service_AOD.this).edit()
                        .putString("Power_Saving_Mode", mode).commit();
                SettingsStore.powerSavingMode = mode;
                removePanel(dialog);
            });
            dialog.setPowerCommandsEventListener(command -> {
                switch (command) {
                    case "COOLDOWN_ENABLE":
                    case "COOLDOWN_DISABLE":
                        SettingsStore.coolDownEnabled = command.equals("COOLDOWN_ENABLE");
                        PreferenceManager.getDefaultSharedPreferences(Service_AOD.this).edit()
                                .putBoolean("Cool_Down_Enabled", SettingsStore.coolDownEnabled).commit();
                        break;
                    case "POWER_SETTINGS":
                        startActivity(new Intent(android.provider.Settings.ACTION_BATTERY_SAVER_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        removePanel(dialog);
                        break;
                    case "CANCEL":
                        removePanel(dialog);
                        break;
                }
            });
            addPanel(dialog);
            dialog.setup(6);
        }
    };

    private static void removePanel(View panel) {
        if (panel.getParent() != null) ((ViewGroup) panel.getParent()).removeView(panel);
    }

    /** A page in a window over the AOD (the assistant's search in window). */
    public void openWebWindow(String url) {
        if (aodView == null) return;
        if (webWindow == null) {
            webWindow = new WebWindowView(this);
            webWindow.setButtonPressedEventListener(webActions);
            webWindow.setLoadingFinishedListener(done -> Log.d(tag, "Web window loaded: " + done));
            panelLayer().addView(webWindow, new RelativeLayout.LayoutParams(-1, -1));
            SettingsStore.webWindowOpen = true;
        }
        webWindow.openUrl(url);
    }

    private final Runnable hideWebWindow = () -> {
        if (webWindow == null) return;
        webWindow.release();
        removePanel(webWindow);
        webWindow = null;
        SettingsStore.webWindowOpen = false;
    };

    /** The web window's events: activity keeps it up (auto-hide), its watermark opens the purchase. */
    private final WebWindowView.ButtonPressedListener webActions = (widget, event, value) -> {
        Log.d(tag, "Web window " + event + " " + value);
        switch (event) {
            case "EXTEND_WEBVIEW_HIDER":
                handler.removeCallbacks(hideWebWindow);
                if (SettingsStore.assistantWebViewAutoHide)
                    handler.postDelayed(hideWebWindow, Integer.parseInt(value) * 1000L);
                break;
            case "LIGHTS_OFF_PERIOD":
                // the close button removed the window itself
                handler.removeCallbacks(hideWebWindow);
                webWindow = null;
                break;
            case "UNLOCK_BUY":
                startActivity(new Intent(this, PurchaseListActivity.class).putExtra("SELECTED", value)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
        }
    };

    //------ background: the picture made by Select_Background_Image (area G) ------
    /** Its back layer behind the widgets and, for a two-layer background, its front layer over that. */
    private void addBackground() {
        if (!SettingsStore.backgroundEnabled) return;
        java.io.File images = new java.io.File(getCacheDir(), "images");
        Bitmap back = android.graphics.BitmapFactory.decodeFile(new java.io.File(images, "bg_pic_back_final.png").getPath());
        if (back != null) aodView.setBackground(new android.graphics.drawable.BitmapDrawable(getResources(), back));
        Bitmap front = SettingsStore.backgroundIs2Layered
                ? android.graphics.BitmapFactory.decodeFile(new java.io.File(images, "bg_pic_front_final.png").getPath()) : null;
        if (front == null) return;
        ImageView layer = new ImageView(this);
        layer.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layer.setImageBitmap(front);
        ((ViewGroup) aodView).addView(layer, 0, new ViewGroup.LayoutParams(-1, -1));
    }

    //------ AOD tools: feeds flipper, the dashboard's flash button, the burn-in filter (area C2) ------
    // Two or more feed clusters take turns in a MyViewFlipper, one shown at a time: FeedsFlipperItem
    // (kept in "Temporary") names the one shown; a swipe across the flipper, or across the assistant
    // (TOUCH_ACTION), shows the next or the previous one.
    // Dashboard_Enabled with Dashboard_Button_Flash: a button that turns the torch on and off
    // (FlashlightController); the torch goes off with the AOD. Antiburn_Page1: BurnInFilterTask's
    // checkerboard laid over the AOD's first page, the one it shows at screen off.
    private FlashlightController flashlight;
    private boolean flashOn;
    private MyViewFlipper feedsFlipper;
    private final java.util.List<String> flipperItems = new java.util.ArrayList<>();

    private void flipFeeds() {
        feedsFlipper = null;
        flipperItems.clear();
        View[] feeds = {cryptoView, fxView, stockView, walletView, miningView};
        String[] items = {"CRYPTO", "FX", "STOCK", "WALLET", "MINING"};
        int index = -1, shown = 0;
        for (View feed : feeds) if (feed != null && shown++ == 0) index = container.indexOfChild(feed);
        // one cluster has nothing to flip to, and the flipper would take its rows' taps (Crypto_Interactive)
        if (shown < 2) return;
        feedsFlipper = new MyViewFlipper(this, null) {
            // the finger going left shows the next one, as the assistant's SWIPE_RIGHT does
            @Override
            public void onSwipeRight() {
                onFeedsSwipe("SWIPE_RIGHT");
            }

            @Override
            public void onSwipeLeft() {
                onFeedsSwipe("SWIPE_LEFT");
            }
        };
        for (int i = 0; i < feeds.length; i++) {
            if (feeds[i] == null) continue;
            container.removeView(feeds[i]);
            feedsFlipper.addView(feeds[i]);
            flipperItems.add(items[i]);
        }
        feedsFlipper.setDisplayedChild(Math.max(0, flipperItems.indexOf(SettingsStore.feedsFlipperItem)));
        container.addView(feedsFlipper, index);
    }

    private void onFeedsSwipe(String swipe) {
        if (feedsFlipper == null) return;
        if ("SWIPE_RIGHT".equals(swipe)) feedsFlipper.showNext();
        else if ("SWIPE_LEFT".equals(swipe)) feedsFlipper.showPrevious();
        else return;
        SettingsStore.feedsFlipperItem = flipperItems.get(feedsFlipper.getDisplayedChild());
        getSharedPreferences("Temporary", MODE_PRIVATE).edit().putString("FeedsFlipperItem", SettingsStore.feedsFlipperItem).apply();
    }

    private void addDashboard() {
        if (!SettingsStore.dashboardEnabled || !SettingsStore.dashboardButtonFlash) return;
        if (flashlight == null) flashlight = new FlashlightController(this);
        TextView flash = new TextView(this);
        flash.setId(R.id.aod_dashboard_flash);
        flash.setText(R.string.aod_dashboard_flash);
        flash.setTextColor(SettingsStore.dashboardColor);
        flash.setPadding(24, 24, 24, 24);
        flash.setAlpha(flashOn ? 1f : 0.5f);
        flash.setOnClickListener(v -> {
            flashOn = !flashOn;
            flashlight.setFlashlight(flashOn);
            v.setAlpha(flashOn ? 1f : 0.5f);
        });
        container.addView(flash);
    }

    private void addBurnInFilter() {
        if (!SettingsStore.antiburnPage1) return;
        ImageView filter = new ImageView(this);
        filter.setScaleType(ImageView.ScaleType.MATRIX);
        ((ViewGroup) aodView).addView(filter, new ViewGroup.LayoutParams(-1, -1));
        BurnInFilterTask task = new BurnInFilterTask();
        // INITIALIZE, the share of columns done, then CREATED once Grid1.png is written (or was there)
        task.callback = state -> {
            if (state.equals("CREATED"))
                filter.setImageBitmap(android.graphics.BitmapFactory.decodeFile(
                        new java.io.File(getDir("Anti_Burn", MODE_PRIVATE), "Grid1.png").getPath()));
        };
        task.execute("");
    }

    /** From removeAod: the torch goes off with the AOD. */
    private void removeTools() {
        if (flashOn) flashlight.setFlashlight(false);
        flashOn = false;
    }
}
