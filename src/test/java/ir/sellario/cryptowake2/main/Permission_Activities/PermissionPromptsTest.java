/*
 * Checks each single-permission prompt. It is started with ENABLE_WIDGET, Allow is pressed, and
 * the system dialog's answer is fed in by hand. answer records a grant in the shadow application
 * only when granting, then delivers the results between pause and resume, as a real dialog
 * covering the prompt would. Tests read the preference a prompt writes and whether it finished,
 * which the assertions expect only after a grant. A shadow geocoder maps every position to Lyon,
 * FR, so the location test gets a fixed city.
 */
package ir.sellario.cryptowake2.main.Permission_Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.preference.PreferenceManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import app.settings.SettingsStore;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.ServiceHost;
import ir.sellario.cryptowake2.main.MainActivity;
import ir.sellario.cryptowake2.preferences_menu.PreferencesMenuTest;
import ir.sellario.cryptowake2.services.Service_Initial;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PermissionPromptsTest.LyonGeocoder.class)
public class PermissionPromptsTest {

    /** The device's geocoder: every place is in Lyon. */
    @Implements(Geocoder.class)
    public static class LyonGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.FRANCE);
            address.setLocality("Lyon");
            address.setCountryCode("FR");
            return Collections.singletonList(address);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences the prompts write to, read directly by the assertions.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Started as SettingsStore2 starts it; Allow pressed; the user answers the system dialog. */
    private <T extends Activity> ActivityController<T> answer(Class<T> prompt, boolean grant) {
        // Sets ENABLE_WIDGET to true on the start intent; the menu test passes the intent from
        // PreferencesMenuTest.tick through the other overload instead.
        return answer(prompt, new Intent(app, prompt).putExtra("ENABLE_WIDGET", true), grant);
    }

    private <T extends Activity> ActivityController<T> answer(Class<T> prompt, Intent intent, boolean grant) {
        // Fails early if the intent targets a different prompt than the one being answered.
        assertEquals(prompt.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(prompt, intent).setup();
        T activity = controller.get();
        activity.findViewById(R.id.btn_allow).performClick();
        // Reads the request that Allow made, so the answer uses its own request code and
        // permission list.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The grant is recorded in the app before the callback, so any permission check the prompt
        // makes agrees with the results array.
        if (grant) shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        // Every requested permission gets the same answer; a mixed answer is never produced here.
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        controller.pause();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        return controller.resume();
    }

    @Test
    public void calendarWritesEventsOnGrantAndOffOnDenial() {
        ActivityController<Calendar_Permission_Activity> denied = answer(Calendar_Permission_Activity.class, false);
        // A default of true in the read shows that the denial actually wrote false; the prompt
        // stays open.
        assertFalse(prefs.getBoolean("Events_Enabled", true));
        assertFalse(denied.get().isFinishing());

        ActivityController<Calendar_Permission_Activity> granted = answer(Calendar_Permission_Activity.class, true);
        assertTrue(prefs.getBoolean("Events_Enabled", false));
        assertTrue(granted.get().isFinishing());
    }

    @Test
    public void sensorsGrantTurnsThePedometerOnAndRestartsTheService() {
        answer(Sensors_Permission_Activity.class, false);
        assertFalse(prefs.getBoolean("Pedometer_Enabled", true));

        // Services started so far are dropped, so the next started service is the one the grant
        // started.
        shadowOf(app).clearStartedServices();
        ActivityController<Sensors_Permission_Activity> granted = answer(Sensors_Permission_Activity.class, true);
        assertTrue(prefs.getBoolean("Pedometer_Enabled", false));
        assertEquals(Service_Initial.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(granted.get().isFinishing());
    }

    @Test
    public void pedometerAndEventsTickedInTheMenuAskFirstThenWork() throws Exception {
        // the app running after its wizard, its keep-alive service started with the pedometer off
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A step detector is registered before MainActivity starts, so one exists for the service
        // to listen to once the pedometer is on.
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sensors).addSensor(detector);
        prefs.edit().putBoolean("Initialized", true).putBoolean("Service_AOD_Enabled", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceHost.run();

        answer(Sensors_Permission_Activity.class, PreferencesMenuTest.tick("Pedometer_Enabled"), true);
        answer(Calendar_Permission_Activity.class, PreferencesMenuTest.tick("Events_Enabled"), true);
        assertTrue(prefs.getBoolean("Events_Enabled", false));
        // The service is run again after both grants so it picks up the newly enabled settings.
        ServiceHost.run();
        // The counter is zeroed, so a single detector event must count exactly 1.
        SettingsStore.stepCount = 0;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, new float[]{1}).build());
        assertEquals(1, SettingsStore.stepCount);
    }

    @Test
    public void locationGrantFillsTheWeatherCityFromTheNextFix() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled so that, after a grant, the prompt has a provider whose
        // fixes arrive.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<Location_Permission_Activity> denied = answer(Location_Permission_Activity.class, false);
        assertFalse(denied.get().isFinishing());
        // Denial leaves no weather city stored and keeps the prompt open.
        assertFalse(prefs.contains("Weather_Location"));

        answer(Location_Permission_Activity.class, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(45.76);
        fix.setLongitude(4.84);
        // The fix comes after the grant and is delivered by idling. The geocoder turns it into
        // Lyon,FR in both preferences and SettingsStore, while the coordinates are stored as
        // latitude,longitude, here 45.76,4.84.
        shadowOf(locations).simulateLocation(fix);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Lyon,FR", prefs.getString("Weather_Location", null));
        assertEquals("Lyon,FR", SettingsStore.weatherLocation);
        assertEquals("45.76,4.84", prefs.getString("Location_Coordination", null));
    }

    @Test
    public void microphoneAndStoragePromptsCloseOnlyOnceGranted() {
        // Each answer builds a fresh prompt, so each denial and grant is checked on its own
        // activity.
        assertFalse(answer(Recording_Permission_Activity.class, false).get().isFinishing());
        assertTrue(answer(Recording_Permission_Activity.class, true).get().isFinishing());
        assertFalse(answer(Storage_Permission_Activity.class, false).get().isFinishing());
        assertTrue(answer(Storage_Permission_Activity.class, true).get().isFinishing());
    }
}
