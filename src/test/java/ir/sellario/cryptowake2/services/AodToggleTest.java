/*
 * Checks two ways of switching the AOD off and back on: a home-screen widget from
 * ReceiverWidgetProvider and the Service_QSTile Quick Settings tile. Both tests first save
 * Service_AOD_Enabled as true and set up MainActivity, which must leave Service_Initial running.
 * Each click must then flip the preference, stop or restart Service_Initial, and update the
 * widget's label or the tile's state. The shadow named in @Config turns provider-wide widget
 * updates into updates of each widget id, so getViewFor shows what the provider last pushed.
 */
package ir.sellario.cryptowake2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.ServiceHost;
import ir.sellario.cryptowake2.main.MainActivity;
import ir.sellario.cryptowake2.receivers.ReceiverWidgetProvider;

/** The home-screen widget and the Quick Settings tile each switch the AOD off and on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AodToggleTest.WidgetsByProvider.class)
public class AodToggleTest {
    /** Robolectric leaves updateAppWidget(ComponentName, ...) out; a launcher applies it to the provider's widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetsByProvider extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up every id bound to the provider and applies the views to all of them through
            // the id-based overload that the parent shadow handles.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Asserts Service_Initial exists right after setup, so each toggle test starts from a known on
     * state.
     */
    private void startWithAodOn() throws Exception {
        prefs.edit().putBoolean("Service_AOD_Enabled", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceHost.run();
        assertNotNull(ServiceHost.get(Service_Initial.class));
    }

    /**
     * The fallback given to getBoolean is the opposite of the expected value, so a missing key
     * fails instead of passing by default: with on false, an absent key reads true. The presence
     * of Service_Initial must then match as well.
     */
    private void assertAod(boolean on) {
        assertEquals(on, prefs.getBoolean("Service_AOD_Enabled", !on));
        assertEquals(on, ServiceHost.get(Service_Initial.class) != null);
    }

    @Test
    public void widgetSwitchesTheAodOffAndOn() throws Exception {
        startWithAodOn();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(ReceiverWidgetProvider.class, R.layout.widget_layout);
        TextView toggle = widgets.getViewFor(id).findViewById(R.id.toggle);
        // The label holds a line break between the words, so the comparison includes the newline.
        assertEquals("AOD\nON", toggle.getText().toString());

        toggle.performClick();
        // The click's effect is delivered on the main looper, so the looper is idled before
        // ServiceHost.run can stop or start the service.
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.run();
        assertAod(false);
        assertEquals("AOD\nOFF", ((TextView) widgets.getViewFor(id).findViewById(R.id.toggle)).getText().toString());

        // The second click goes through a view fetched again from getViewFor, the one produced by
        // the last update, instead of the earlier reference.
        widgets.getViewFor(id).findViewById(R.id.toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.run();
        assertAod(true);
        assertEquals("AOD\nON", ((TextView) widgets.getViewFor(id).findViewById(R.id.toggle)).getText().toString());
    }

    @Test
    public void tileSwitchesTheAodOffAndOn() throws Exception {
        startWithAodOn();
        Service_QSTile tile = Robolectric.setupService(Service_QSTile.class);
        // The tile state is first asserted after onStartListening, when the tile has read the
        // saved preference.
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

        // The test calls onClick directly and runs ServiceHost right after, without idling the
        // looper as the widget test does.
        tile.onClick();
        ServiceHost.run();
        assertAod(false);
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());

        tile.onClick();
        ServiceHost.run();
        assertAod(true);
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        // After two toggles the label must still be the app's tile title string.
        assertEquals(app.getString(R.string.qstile_title), tile.getQsTile().getLabel().toString());
    }
}
