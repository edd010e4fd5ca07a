package ir.sellario.cryptowake2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import ir.sellario.cryptowake2.services.Service_Initial;

/**
 * Plays Android's part for the services the app starts while Robolectric hosts it (Robolectric
 * only records startService/stopService): run() creates each started service once and delivers
 * its onStartCommand, and destroys the ones stopped by stopService or stopSelf, until nothing is
 * left to do. Robolectric keeps starts and stops in two lists, so per service more stops than
 * starts means stopped; otherwise a stop followed by the starts (a restart).
 */
public final class ServiceHost {
    private static Application app;
    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();

    private ServiceHost() {
    }

    /** The running instance of a service class, or null. */
    public static <T extends Service> T get(Class<T> type) {
        ServiceController<? extends Service> c = running.get(type.getName());
        return c == null ? null : type.cast(c.get());
    }

    public static void run() throws Exception {
        Application current = RuntimeEnvironment.getApplication();
        if (current != app) {
            app = current;
            running.clear();
            // a fresh process: an earlier test's Service_Initial was never destroyed
            ReflectionHelpers.setStaticField(Service_Initial.class, "notificationShown", false);
        }
        ShadowApplication shadow = shadowOf(app);
        for (int round = 0; round < 20; round++) {
            Map<String, List<Intent>> starts = new LinkedHashMap<>();
            Map<String, Integer> stops = new HashMap<>();
            Intent i;
            while ((i = shadow.getNextStartedService()) != null)
                starts.computeIfAbsent(i.getComponent().getClassName(), k -> new ArrayList<>()).add(i);
            while ((i = shadow.getNextStoppedService()) != null)
                stops.merge(i.getComponent().getClassName(), 1, Integer::sum);
            boolean acted = false;
            for (String name : new ArrayList<>(running.keySet())) {
                if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
                    destroy(name);
                    acted = true;
                }
            }
            for (Map.Entry<String, Integer> stop : stops.entrySet()) {
                destroy(stop.getKey());
                acted = true;
                int started = starts.containsKey(stop.getKey()) ? starts.get(stop.getKey()).size() : 0;
                if (stop.getValue() > started) starts.remove(stop.getKey());
            }
            for (Map.Entry<String, List<Intent>> start : starts.entrySet()) {
                for (Intent intent : start.getValue()) {
                    ServiceController<? extends Service> c = running.get(start.getKey());
                    if (c == null) {
                        c = Robolectric.buildService(Class.forName(start.getKey()).asSubclass(Service.class), intent).create();
                        running.put(start.getKey(), c);
                    }
                    c.withIntent(intent).startCommand(0, 1);
                    acted = true;
                }
            }
            if (!acted) return;
        }
    }

    private static void destroy(String name) {
        ServiceController<? extends Service> c = running.remove(name);
        if (c != null) c.destroy();
    }
}
