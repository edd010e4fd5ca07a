/*
 * Opens Styles_Activity once for each style type, using the intent its settings-menu entry
 * carries, and taps the second cell of its grid. Each row of the table gives the TYPE extra, the
 * preference key that type writes, and the value expected for cell 1. The map built from
 * MenuEntry.all over two settings pages supplies the intents, keyed by TYPE.
 */
package ir.sellario.cryptowake2.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;

import androidx.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.preferences_menu.Preferences_Menu;

@RunWith(RobolectricTestRunner.class)
public class StylesActivityTest {

    @Test
    public void eachStyleTypeStoresThePickedStyle() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c0ffee0d00d");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // TYPE (from its settings-menu entry), the key it writes, the value of the second style
        Object[][] types = {
                {"UNLOCKZONE", "UnlockZone_Style", 1}, {"BATTERY", "Battery_Style", 1}, {"MEDIA", "Media_Style", 1},
                {"NOTIFICATION", "Notifications_Style", 1}, {"DASHBOARD", "Dashboard_Style", 1},
                {"WEATHER", "Weather_Style", 1}, {"THEMES", "Themes_Style", 1},
                {"CLOCKS", "Clock_Style_Name", "digital_vertical"}, {"BACKGROUNDS", "Background_Default", "Waves 2L"}};
        // Entries are keyed by their TYPE extra; if both pages held the same TYPE, the later
        // page's intent would replace the earlier one.
        Map<String, Intent> menu = new HashMap<>();
        for (Class<?> page : new Class<?>[]{Preferences_Menu.Prefs_1contents.class, Preferences_Menu.Prefs_1contents_7notifications.class})
            for (Intent entry : MenuEntry.all(page))
                if (Styles_Activity.class.getName().equals(entry.getComponent().getClassName())) menu.put(entry.getStringExtra("TYPE"), entry);
        for (Object[] type : types) {
            Styles_Activity styles = Robolectric.buildActivity(Styles_Activity.class, menu.get((String) type[0])).setup().get();
            GridView grid = styles.findViewById(R.id.gridview);
            // At 480 by 2000 pixels the grid must create a child for every adapter item, so the
            // count check fails for any type whose cells are not all laid out.
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 2000); // the cells are drawn (Glide thumbnails, labels)
            assertEquals((String) type[0], grid.getAdapter().getCount(), grid.getChildCount());
            // Position 1 is the second style. A null view is passed, so the listener must not need
            // one. idle runs any write posted to the main thread.
            grid.performItemClick(null, 1, 0);
            shadowOf(Looper.getMainLooper()).idle();
            // getAll keeps each value's stored type, so the Integer 1 and the String values are
            // compared with their exact types.
            assertEquals((String) type[0], type[2], prefs.getAll().get((String) type[1]));
        }
    }
}
