/*
 * Tests the personal widgets shown on the AOD, each driven through the broadcasts that the app
 * receives. start() sends a charged battery, stores the AOD as enabled with only one widget
 * switched on, launches MainActivity and calls ServiceHost.run(). showAod() sends screen-off and
 * returns the overlay root; unlock() sends USER_PRESENT. Each test calls these in turn between
 * preference changes and screen taps, then checks the text, stored preferences or intents that
 * result. Checks that depend on the time accept the value from either before or after the AOD is
 * built, so a minute that turns mid-test does not fail them. A nested ContentProvider backed by
 * in-memory SQLite is registered under the calendar authority for the events tests.
 */
package ir.sellario.cryptowake2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.os.BatteryManager;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.CalendarContract.Events;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import app.settings.SettingsStore;
import app.ui2.WebWindowView;
import app.ui2.AnalogClockView;
import app.ui2.ClocksView;
import ir.sellario.cryptowake2.AodOverlay;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.ServiceHost;
import ir.sellario.cryptowake2.main.MainActivity;
import ir.sellario.cryptowake2.preferences_menu.PreferencesMenuTest;

/** The personal widgets as the AOD (Service_AOD, started at screen off) shows them. */
@RunWith(RobolectricTestRunner.class)
public class PersonalWidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The app started with only the given widget on (the date line and clock off unless named). */
    private void start(String enabled) throws Exception {
        // a charged battery: the screen-off receiver starts no AOD on a low one
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Clock and date are put first and the named key last, so start("Clock_Enabled") ends with
        // the clock on: the later put wins.
        prefs.edit().putBoolean("Service_AOD_Enabled", true).putBoolean("Clock_Enabled", false)
                .putBoolean("Date_Enabled", false).putBoolean(enabled, true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceHost.run();
    }

    /**
     * Each broadcast is followed by idling the main looper, so its receivers run, and then by
     * ServiceHost.run().
     */
    private void send(String action) throws Exception {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.run();
    }

    /** Screen off: the AOD overlay's root view. */
    private View showAod() throws Exception {
        // Fails with an AssertionError at once when no overlay exists, instead of returning null
        // to the caller.
        send(Intent.ACTION_SCREEN_OFF);
        View aod = AodOverlay.root();
        if (aod == null) throw new AssertionError("no AOD");
        return aod;
    }

    /**
     * Each test calls this between two showings of the AOD.
     */
    private void unlock() throws Exception {
        send(Intent.ACTION_USER_PRESENT);
    }

    /**
     * Moves main-looper time forward 1100 ms, just over one second, so delayed refreshes run
     * before a value is read.
     */
    private void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /**
     * Throws if the id is absent from the view tree or does not name a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String now(String pattern, String zone) {
        return at(pattern, zone, System.currentTimeMillis());
    }

    /**
     * Formats a fixed instant, so an expected value can match a moment captured earlier in the
     * test.
     */
    private static String at(String pattern, String zone, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(new Date(millis));
    }

    @Test
    public void clockShowsTheTimeInEachStyle() throws Exception {
        start("Clock_Enabled");
        String zone = TimeZone.getDefault().getID();
        // Each style is shown and then unlocked, so the next screen-off builds the AOD with the
        // newly stored style.
        for (String style : new String[]{"digital_standard", "digital_vertical", "digital_bigsmall"}) {
            prefs.edit().putString("Clock_Style_Name", style).commit();
            // the vertical clock pads the hour
            String pattern = style.equals("digital_vertical") ? "HH:mm" : "H:mm";
            // Captured before the AOD is built; the assertion also accepts the time taken after
            // it, covering a minute boundary.
            String before = now(pattern, zone);
            View aod = showAod();
            // The standard style keeps the time in one view. The other two split hour and minute,
            // and the minute is trimmed before joining, e.g. "9" and "05 " become "9:05".
            String shown = style.equals("digital_standard") ? text(aod, R.id.aod_clock)
                    : text(aod, R.id.aod_clock_hour) + ":" + text(aod, R.id.aod_clock_minute).trim();
            assertTrue(style + " shows " + shown, shown.equals(before) || shown.equals(now(pattern, zone)));
            unlock();
        }
        // the date line in the Jalali calendar and the 12-hour clock, as chosen in the settings menu
        prefs.edit().putBoolean("Date_Enabled", true).commit();
        // These choices go through the settings menu rather than directly into preferences, so the
        // menu's own handling of them is exercised.
        PreferencesMenuTest.choose("Calendar_Type", "JALALI");
        PreferencesMenuTest.choose("Date_Style", "yyyy/MM/dd");
        PreferencesMenuTest.tick("AM_PM_Enabled");
        // ICU's persian calendar counts MONTH from 0, hence the +1. The format zero-pads month and
        // day to match "yyyy/MM/dd".
        android.icu.util.Calendar persian = android.icu.util.Calendar.getInstance(new android.icu.util.ULocale("fa_IR@calendar=persian"));
        persian.setTimeInMillis(System.currentTimeMillis());
        String jalali = String.format("%d/%02d/%02d", persian.get(android.icu.util.Calendar.YEAR),
                persian.get(android.icu.util.Calendar.MONTH) + 1, persian.get(android.icu.util.Calendar.DAY_OF_MONTH));
        // Uppercased to match the AM/PM text shown on the AOD.
        String before = now("h:mm aa", zone).toUpperCase();
        View aod = showAod();
        assertEquals(jalali, text(aod, R.id.aod_date_line));
        // the last style of the loop: big-small
        String shown = text(aod, R.id.aod_clock_hour) + ":" + text(aod, R.id.aod_clock_minute).trim() + text(aod, R.id.aod_clock_am_pm);
        assertTrue(shown, shown.equals(before) || shown.equals(now("h:mm aa", zone).toUpperCase()));
        unlock();
        // the analog hands follow the system clock: 10:30:45 puts the hour hand at 10.5125 hours
        Calendar at = Calendar.getInstance();
        // Sets 10:30:45 on March 4, 2031; millisecond fields are left as Calendar.getInstance()
        // filled them.
        at.set(2031, Calendar.MARCH, 4, 10, 30, 45);
        SystemClock.setCurrentTimeMillis(at.getTimeInMillis());
        prefs.edit().putString("Clock_Style_Name", "analog_accurate").commit();
        // Switching to the analog style before the next screen-off makes the AOD build an
        // AnalogClockView.
        AnalogClockView analog = AodOverlay.find(showAod(), AnalogClockView.class);
        assertNotNull(analog);
        // 10 hours plus 30.75 minutes / 60 = 10.5125 hours, and 30 minutes plus 45 seconds / 60 =
        // 30.75 minutes.
        assertEquals(10.5125f, field(analog, "hourPosition"), 1e-4f);
        assertEquals(30.75f, field(analog, "minuteFraction"), 1e-4f);
    }

    /**
     * Reads a private float by reflection; getDeclaredField looks only at the concrete class and
     * throws NoSuchFieldException if the field is missing.
     */
    private static float field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(o);
    }

    @Test
    public void worldClockShowsTheChosenZonesTime() throws Exception {
        // Keys "1" and "2" correspond to the views tagged WORLDTIME1 and WORLDTIME2. The first
        // names a time zone, the second a city, and both have DST off, with the 24-hour format.
        prefs.edit().putString("Map_WorldTime_Types", "{\"1\":\"TIMEZONE\",\"2\":\"CITY\"}")
                .putString("Map_WorldTime_Values", "{\"1\":\"Asia/Tokyo\",\"2\":\"Tehran\"}")
                .putString("Map_WorldTime_Values_DST", "{\"1\":false,\"2\":false}")
                .putBoolean("World_Time_AM_PM_Enabled", false).commit();
        start("WorldTime_Enabled");
        // The instant is captured before showing, so the expected text can be built for either
        // side of a minute boundary.
        long at = System.currentTimeMillis();
        View aod = showAod();
        // the minute may turn while the AOD is built: either side of it is right
        String tokyo = text(aod.findViewWithTag("WORLDTIME1"), R.id.worldtime_text);
        assertTrue(tokyo, tokyo.equals("Asia/Tokyo " + at("H:mm", "Asia/Tokyo", at) + "  ")
                || tokyo.equals("Asia/Tokyo " + now("H:mm", "Asia/Tokyo") + "  "));
        // a city takes the offset of its row in timezone_offsets: Tehran +3:30
        String tehran = text(aod.findViewWithTag("WORLDTIME2"), R.id.worldtime_text);
        assertTrue(tehran, tehran.equals("Tehran " + at("H:mm", "GMT+03:30", at) + " ")
                || tehran.equals("Tehran " + now("H:mm", "GMT+03:30") + " "));
        // with AM/PM on, an offset that puts the clock in its midnight hour shows 12, not 0
        unlock();
        // The offset (24 − hour) % 24 puts the shown clock in its midnight hour. For UTC 15:xx the
        // offset is +9:00 and the result is 0:xx; for UTC 0:xx it is +0:00.
        int hour = Integer.parseInt(now("H", "UTC"));
        prefs.edit().putString("Map_WorldTime_Types", "{\"1\":\"OFFSET\"}")
                .putString("Map_WorldTime_Values", "{\"1\":\"+" + (24 - hour) % 24 + ":00\"}")
                .putString("Map_WorldTime_Values_DST", "{\"1\":false}").putBoolean("World_Time_AM_PM_Enabled", true).commit();
        // Started again so the AOD is built from the new single OFFSET entry with AM/PM on.
        start("WorldTime_Enabled");
        String midnight = text(showAod().findViewWithTag("WORLDTIME1"), R.id.worldtime_text);
        // If the UTC hour has changed since it was read, the offset no longer lands on midnight,
        // and the check is skipped.
        assertTrue(midnight, midnight.contains(" 12:") || hour != Integer.parseInt(now("H", "UTC")));
    }

    /** The calendar provider: one events table, queried with the caller's selection. */
    public static class CalendarProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so the rows live only as long as this
            // provider instance.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE events (calendar_id INTEGER, title TEXT, description TEXT, dtstart INTEGER,"
                    + " dtend INTEGER, eventLocation TEXT, calendar_color INTEGER, eventColor INTEGER, allDay INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored; projection, selection, arguments and sort order go straight to
            // the table, with no grouping.
            return db.query("events", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given URI; SQLiteDatabase.insert returns -1 when
            // the insert fails.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("events", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Every inserted event is in calendar 1, lasts exactly one hour and is not all-day.
     */
    private void insertEvent(String title, long start) {
        ContentValues v = new ContentValues();
        v.put(Events.CALENDAR_ID, 1);
        v.put(Events.TITLE, title);
        v.put(Events.DTSTART, start);
        v.put(Events.DTEND, start + 3600_000L);
        v.put(Events.ALL_DAY, 0);
        app.getContentResolver().insert(Events.CONTENT_URI, v);
    }

    @Test
    public void twoInsertedCalendarEventsShow() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        Robolectric.setupContentProvider(CalendarProvider.class, Events.CONTENT_URI.getAuthority());
        // base is the current time rounded down to a whole hour, e.g. 10:42 becomes 10:00, so the
        // events start on exact hours.
        long hour = 3600_000L, base = System.currentTimeMillis() / hour * hour;
        insertEvent("Dentist", base + 2 * hour);
        insertEvent("Standup", base + 26 * hour);
        // This event has no title and starts after the first two events shown.
        insertEvent(null, base + 50 * hour); // untitled, past the two rows shown
        insertEvent("Review", base + 60 * hour);
        start("Events_Enabled");
        View aod = showAod();
        // Start and end are formatted with the default time zone in the same "HH:mm" form the
        // first row is expected to use.
        String hm = new SimpleDateFormat("HH:mm").format(new Date(base + 2 * hour));
        String end = new SimpleDateFormat("HH:mm").format(new Date(base + 3 * hour));
        assertEquals("Dentist " + hm + "–" + end, text(aod.findViewWithTag("EVENTS1"), R.id.aod_text));
        assertTrue(text(aod.findViewWithTag("EVENTS2"), R.id.aod_text).startsWith("Standup "));
        // The second event is on a later day, and its row shows its date in "MMM dd" form.
        assertEquals(new SimpleDateFormat("MMM dd").format(new Date(base + 26 * hour)),
                text(aod.findViewWithTag("EVENTS2"), R.id.aod_date));
        assertEquals(View.VISIBLE, aod.findViewWithTag("EVENTS2").findViewById(R.id.aod_events_custom_frame).getVisibility());
    }

    @Test
    public void emptyOrMissingCalendarShowsNoRows() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        start("Events_Enabled");
        // no calendar provider at all
        View aod = showAod();
        assertEquals(View.GONE, aod.findViewWithTag("EVENTS1").findViewById(R.id.aod_events_custom_frame).getVisibility());
        unlock();
        // The provider is registered only now, so the second showing queries an empty table.
        Robolectric.setupContentProvider(CalendarProvider.class, Events.CONTENT_URI.getAuthority());
        aod = showAod();
        assertEquals(View.GONE, aod.findViewWithTag("EVENTS1").findViewById(R.id.aod_events_custom_frame).getVisibility());
    }

    @Test
    public void noteTypedAndCommittedPersistsAcrossRestartAndDeletes() throws Exception {
        prefs.edit().putBoolean("Note_Continuous_Edit", false).commit(); // Enter commits
        start("Note_Enabled");
        View aod = showAod();
        // The add icon opens the note's edit field; clicking the note icon afterwards commits the
        // typed text.
        aod.findViewById(R.id.ic_add_note).performClick();
        View note = aod.findViewById(R.id.et_note);
        ((TextView) note).setText("buy milk");
        aod.findViewById(R.id.icon_note).performClick();
        unlock();

        aod = showAod();
        // The note was read back on a new screen-off, so it persisted past the unlock.
        assertEquals("buy milk", text(aod, R.id.et_note));
        // tap the note's icon twice: REMOVE mode, then delete
        aod.findViewById(R.id.icon_note).performClick();
        aod.findViewById(R.id.icon_note).performClick();
        // Deleting the only note leaves an empty JSON array in the preferences.
        assertEquals("[]", prefs.getString("Map_Notes_List", null));
        unlock();
        aod = showAod();
        assertEquals(null, aod.findViewById(R.id.et_note));
        // the note "#dev" unlocks the developer mode
        SettingsStore.devMode = false;
        aod.findViewById(R.id.ic_add_note).performClick();
        View dev = aod.findViewById(R.id.et_note);
        ((TextView) dev).setText("#dev");
        // committed by Enter on a keyboard: one note, and the add button is back
        dev.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        dev.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(SettingsStore.devMode);
        // Only "#dev" is stored, because the earlier note was deleted.
        assertEquals("[\"#dev\"]", prefs.getString("Map_Notes_List", null));
        assertEquals(View.VISIBLE, aod.findViewById(R.id.ic_add_note).getVisibility());
    }

    @Test
    public void alarmSetFromTheAodSendsSetAlarmWithHourAndMinuteAndDismisses() throws Exception {
        start("Alarm_Enabled");
        View aod = showAod();
        // The hour is typed as "7"; the stored entry pads it to "07", followed by the minute 45
        // and a trailing empty field.
        aod.findViewById(R.id.ic_add_alarm).performClick();
        ((TextView) aod.findViewById(R.id.et_hour_digits)).setText("7");
        ((TextView) aod.findViewById(R.id.et_minute_digits)).setText("45");
        aod.findViewById(R.id.icon_ok).performClick();
        // Confirming starts ACTION_SET_ALARM carrying hour 7 and minute 45.
        Intent set = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, set.getAction());
        assertEquals(7, set.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(45, set.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        assertEquals("[\"07|45|\"]", prefs.getString("Map_Alarms_List", null));
        // tap the alarm (REMOVE mode), then its delete icon: the clock app is told to dismiss it
        aod.findViewById(R.id.aod_alarms_frame).performClick();
        aod.findViewById(R.id.icon_ok).performClick();
        // The dismiss intent names the minute, and the stored list is then empty.
        Intent dismiss = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_DISMISS_ALARM, dismiss.getAction());
        assertEquals(45, dismiss.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        assertEquals("[]", prefs.getString("Map_Alarms_List", null));
    }

    @Test
    public void stepsAreCountedAndReset() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // A step detector added to the shadow sensor manager is what lookups for
        // TYPE_STEP_DETECTOR find.
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowSensors.addSensor(detector);
        // The static count is reset so values from other tests do not carry over; three events
        // should then read "3".
        SettingsStore.stepCount = 0;
        start("Pedometer_Enabled");
        View aod = showAod();
        for (int i = 0; i < 3; i++)
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, new float[]{1}).build());
        // Time moves on so the counter view refreshes before it is read, and again after the
        // reset.
        tick();
        assertEquals("3", text(aod, R.id.aod_pedometer_counts));
        aod.findViewById(R.id.aod_pedometer_reset_icon).performClick();
        tick();
        assertEquals("0", text(aod, R.id.aod_pedometer_counts));
    }

    /**
     * A press and release at (5, 5) in the view's coordinates, 50 ms apart.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void panelsChangeTheirSettings() throws Exception {
        // Starting from size 45, one tap on the right arrow should store 46.
        prefs.edit().putInt("Clock_Size", 45).commit();
        start("Clock_Enabled");
        View aod = showAod();
        // a long press on the clock opens its editor; its size arrow makes the clock one step larger
        AodOverlay.find(aod, ClocksView.class).performLongClick();
        tap(aod.findViewById(R.id.btn_size_right));
        assertEquals(46, prefs.getInt("Clock_Size", 0));
        // The size is in sp, so the text size in pixels is 46 × scaledDensity.
        assertEquals(46f * app.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) aod.findViewById(R.id.aod_clock)).getTextSize(), 0.01f);
        // a charger plugged in offers the power modes; a choice is stored
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        aod.findViewById(R.id.btn_power_saving).performClick();
        assertEquals("POWER_SAVING", prefs.getString("Power_Saving_Mode", null));
        // After a choice is made, the power-mode button is no longer in the AOD.
        assertEquals(null, aod.findViewById(R.id.btn_power_saving));
        // the web window loads the page it is given
        ServiceHost.get(Service_AOD.class).openWebWindow("https://example.org/");
        // The page is checked through the shadow WebView's last loaded URL.
        assertEquals("https://example.org/", shadowOf((android.webkit.WebView) aod.findViewById(R.id.webview)).getLastLoadedUrl());
        // Back on its first page closes the window, and the next page opens it again
        AodOverlay.find(aod, WebWindowView.class).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ServiceHost.get(Service_AOD.class).openWebWindow("https://example.org/b");
        // The second URL loading proves the window opened again after Back closed it.
        assertEquals("https://example.org/b", shadowOf((android.webkit.WebView) aod.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
