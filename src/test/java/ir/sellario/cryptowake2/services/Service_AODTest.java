/*
 * Runs the always-on display from start to finish under Robolectric. A sticky battery broadcast
 * and saved preferences set the scene, MainActivity starts Service_Initial, and a screen-off
 * broadcast brings up the overlay that AodOverlay.root() exposes. Each test then checks what the
 * overlay holds, what it changes in system settings and what takes it down again, such as a
 * user-present broadcast or a double tap. Every broadcast goes through send(), which idles the
 * main looper and calls ServiceHost.run() before any assertion reads the result.
 */
package ir.sellario.cryptowake2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.Settings;
import android.view.View;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.PaidStore;

import org.json.JSONArray;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.settings.SettingsStore;
import ir.sellario.cryptowake2.AodOverlay;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.ServiceHost;
import ir.sellario.cryptowake2.main.FeedEditorsTest;
import ir.sellario.cryptowake2.main.MainActivity;
import ir.sellario.cryptowake2.main.OverlayActivity;

/**
 * Native graphics mode lets the chart test read real pixel colours back from the drawn bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Service_AODTest {
    /**
     * Robolectric's application; broadcasts, preferences and system settings in every test go
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * startAndScreenOff can mark the Full Pack as owned, so each test ends with
     * FeedEditorsTest.unpaid() before the next one starts.
     */
    @After
    public void after() {
        FeedEditorsTest.unpaid();
    }

    /**
     * The main looper is idled before ServiceHost.run() so the receivers registered for the action
     * get it first; the checks that follow depend on both steps.
     */
    private void send(String action) throws Exception {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.run();
    }

    /**
     * Scale is fixed at 100, so the level equals the percent: battery(80) reads as 80 of 100.
     * Because the broadcast is sticky, a receiver registered later for that action still gets this
     * intent straight away.
     */
    private void battery(int percent) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** The app's start with the AOD on, then the screen goes off. */
    private void startAndScreenOff(int batteryPercent, boolean chart, boolean overlayTrick) throws Exception {
        // The battery level is in place before any service starts and reads it.
        battery(batteryPercent);
        // commit() writes synchronously, so the values are stored before MainActivity is built on
        // the next lines.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Service_AOD_Enabled", true)
                .putBoolean("Chart_Enabled", chart).putBoolean("Enable_Overlay_Trick", overlayTrick).commit();
        if (chart) PaidStore.own(app.getString(R.string.ID_Full_Pack), "inapp", true); // the Full Pack, bought earlier
        // setup() runs the full activity start, which is what leads to Service_Initial being
        // present once ServiceHost.run() has been called.
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceHost.run();
        assertNotNull(ServiceHost.get(Service_Initial.class));
        send(Intent.ACTION_SCREEN_OFF);
    }

    @Test
    public void screenOffShowsTheAodWithEnabledWidgetsAndUnlockRemovesIt() throws Exception {
        // Chart on, overlay trick off: the overlay holds its chart view and the background flag is
        // set; user-present must remove both.
        startAndScreenOff(80, true, false);
        View aod = AodOverlay.root();
        assertNotNull(aod);
        assertNotNull(aod.findViewById(R.id.aod_chart));
        assertTrue(SettingsStore.runningInBackground);
        send(Intent.ACTION_USER_PRESENT);
        assertNull(AodOverlay.root());
        assertFalse(SettingsStore.runningInBackground);
    }

    @Test
    public void disabledWidgetIsAbsentAndBatteryFloorStopsTheAod() throws Exception {
        startAndScreenOff(80, false, false);
        assertNotNull(AodOverlay.root());
        // With Chart_Enabled false the chart view is not in the overlay at all, so findViewById
        // returns null rather than a hidden view.
        assertNull(AodOverlay.root().findViewById(R.id.aod_chart));
        send(Intent.ACTION_USER_PRESENT);

        battery(10); // Dont_Run_Battery_Percent defaults to 10: the level must be above it
        // A second screen-off at exactly 10 percent shows that the floor is exclusive: no overlay
        // appears and the background flag stays false.
        send(Intent.ACTION_SCREEN_OFF);
        assertNull(AodOverlay.root());
        assertFalse(SettingsStore.runningInBackground);
    }

    @Test
    public void overlayTrickOpensOverlayActivityAndUnlockClosesIt() throws Exception {
        startAndScreenOff(80, false, true);
        // With the overlay trick on, screen-off starts OverlayActivity; the started intent is
        // reused below to build a live instance for the unlock to reach.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OverlayActivity.class.getName(), started.getComponent().getClassName());
        OverlayActivity overlay = Robolectric.buildActivity(OverlayActivity.class, started).setup().get();
        send(Intent.ACTION_USER_PRESENT);
        // isFinishing shows that the user-present broadcast made the activity call finish().
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void drawChartDrawsCandlesOrShowsTheStatus() throws Exception {
        startAndScreenOff(80, true, false);
        ImageView chart = AodOverlay.root().findViewById(R.id.aod_chart);
        TextView status = AodOverlay.root().findViewById(R.id.aod_chart_status);
        // Each candle is a JSON array of time, open, high, low and close strings. The first opens
        // at 10 and closes at 13; the second opens at 13 and closes at 9. The status line joins
        // base/quote, interval, exchange and status in that order.
        Service_AOD.drawChart("1", "Binance.com", "1h", "BTC", "USDT", "(OK)",
                new JSONArray("[[0,\"10\",\"14\",\"9\",\"13\"],[1,\"13\",\"13.5\",\"8\",\"9\"]]"));
        assertEquals("BTC/USDT 1h Binance.com (OK)", status.getText().toString());
        Bitmap bitmap = ((BitmapDrawable) chart.getDrawable()).getBitmap();
        // first candle rises (up colour), second falls (down colour)
        assertEquals(app.getColor(R.color.aod_chart_up), bitmap.getPixel(150, 100));
        assertEquals(app.getColor(R.color.aod_chart_down), bitmap.getPixel(450, 100));

        // A null candle array still updates the status text but leaves the chart without a
        // drawable.
        Service_AOD.drawChart("1", "Binance.com", "1h", "BTC", "USDT", "(Error Loading)", null);
        assertEquals("BTC/USDT 1h Binance.com (Error Loading)", status.getText().toString());
        assertNull(chart.getDrawable());
    }

    @Test
    public void aodSetsItsBrightnessAndUnlockRestoresTheScreens() throws Exception {
        // Brightness 200 in automatic mode (1) is set before the AOD starts, so the restore on
        // unlock is checked against known values.
        Settings.System.putInt(app.getContentResolver(), "screen_brightness", 200);
        Settings.System.putInt(app.getContentResolver(), "screen_brightness_mode", 1);
        startAndScreenOff(80, false, false);
        assertEquals(70, Settings.System.getInt(app.getContentResolver(), "screen_brightness")); // Brightness
        // Mode 0 is manual, so the fixed brightness of 70 is not changed by automatic adjustment
        // while the AOD shows.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "screen_brightness_mode"));
        send(Intent.ACTION_USER_PRESENT);
        // User-present puts both settings back to their values from before screen-off.
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), "screen_brightness"));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "screen_brightness_mode"));
    }

    @Test
    public void doubleTapOnTheAodUnlocksIt() throws Exception {
        startAndScreenOff(80, false, false);
        View aod = AodOverlay.root();
        long t = SystemClock.uptimeMillis();
        // Two taps at 60 ms steps, all at (100, 700): down at t, up at t+60, down at t+120, up at
        // t+180.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++)
            aod.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, actions[i], 100, 700, 0));
        // Idling after the touch events lets posted gesture callbacks run before ServiceHost.run()
        // and the checks.
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.run();
        assertNull(AodOverlay.root());
        assertFalse(SettingsStore.runningInBackground);
    }
}
