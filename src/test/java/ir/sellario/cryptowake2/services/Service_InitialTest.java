/*
 * Checks the Stop action on Service_Initial's foreground notification. With the AOD preference on,
 * starting MainActivity starts the service, and its last foreground notification carries two
 * actions. Sending the first action's PendingIntent, then idling the main looper and running
 * ServiceHost, turns Service_AOD_Enabled off, leaves no Service_Initial in ServiceHost and starts
 * MainActivity.
 */
package ir.sellario.cryptowake2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.sellario.cryptowake2.ServiceHost;
import ir.sellario.cryptowake2.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class Service_InitialTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void foregroundNotificationStopTurnsTheAodOffAndOpensTheApp() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Service_AOD_Enabled", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceHost.run();
        Service_Initial service = ServiceHost.get(Service_Initial.class);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(2, notification.actions.length);
        // Activities started so far are cleared, so the next one read is the one the Stop action
        // launches.
        shadowOf(app).clearNextStartedActivities();

        notification.actions[0].actionIntent.send(); // Stop
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.run();
        // The default of true means a missing key would fail the check; only a stored false
        // passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Service_AOD_Enabled", true));
        assertNull(ServiceHost.get(Service_Initial.class));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
