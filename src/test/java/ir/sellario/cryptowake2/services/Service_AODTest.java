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
import android.view.View;
import android.view.WindowManagerGlobal;

import androidx.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.SettingsStore;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.ServiceHost;
import ir.sellario.cryptowake2.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class Service_AODTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void send(String action) throws Exception {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.run();
    }

    @SuppressWarnings("unchecked")
    private static View aod() throws Exception {
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        for (View v : (List<View>) views.get(WindowManagerGlobal.getInstance()))
            if (v.findViewById(R.id.aod_container) != null) return v;
        return null;
    }

    private void battery(int percent) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @Test
    public void screenOffShowsTheAodWithEnabledWidgetsAndUnlockRemovesIt() throws Exception {
        battery(80);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("Service_AOD_Enabled", true).putBoolean("Chart_Enabled", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceHost.run();
        assertNotNull(ServiceHost.get(Service_Initial.class));
        send(Intent.ACTION_SCREEN_OFF);
        View aod = aod();
        assertNotNull(aod);
        assertNotNull(aod.findViewById(R.id.aod_chart));
        assertTrue(SettingsStore.runningInBackground);
        send(Intent.ACTION_USER_PRESENT);
        assertNull(aod());
        assertFalse(SettingsStore.runningInBackground);
    }
}
