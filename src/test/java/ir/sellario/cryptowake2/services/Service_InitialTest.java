package ir.sellario.cryptowake2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import app.settings.SettingsStore;
import ir.sellario.cryptowake2.ServiceHost;
import ir.sellario.cryptowake2.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class Service_InitialTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void foregroundNotificationStopTurnsTheAodOffAndOpensTheApp() throws Exception {
        // a fresh process: an earlier test's Service_Initial was never destroyed
        ReflectionHelpers.setStaticField(Service_Initial.class, "notificationShown", false);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Service_AOD_Enabled", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceHost.run();
        Service_Initial service = ServiceHost.get(Service_Initial.class);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(2, notification.actions.length);
        shadowOf(app).clearNextStartedActivities();

        notification.actions[0].actionIntent.send(); // Stop
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.run();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Service_AOD_Enabled", true));
        assertNull(ServiceHost.get(Service_Initial.class));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stepDetectorCountsStepsWhenThePedometerIsOn() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowSensors.addSensor(detector);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Pedometer_Enabled", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceHost.run();
        assertNotNull(ServiceHost.get(Service_Initial.class));
        int before = SettingsStore.stepCount;
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, new float[]{1f}).build());
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, new float[]{1f}).build());
        assertEquals(before + 2, SettingsStore.stepCount);
    }
}
