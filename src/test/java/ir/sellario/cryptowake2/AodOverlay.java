package ir.sellario.cryptowake2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ir.sellario.cryptowake2.main.MainActivity;

/** The app started and its AOD shown at screen off, as a phone would do it. */
public final class AodOverlay {
    private AodOverlay() {
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app with the AOD on (clock and date line off) and the given widgets on, then turns the screen off. */
    public static View start(String... enabled) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        SharedPreferences.Editor editor = prefs().edit().putBoolean("Service_AOD_Enabled", true)
                .putBoolean("Clock_Enabled", false).putBoolean("Date_Enabled", false);
        for (String key : enabled) editor.putBoolean(key, true);
        editor.commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceHost.run();
        // the screens the app opened at start (the first-run wizard) are not the AOD's
        while (shadowOf(app).getNextStartedActivity() != null) ;
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        return root();
    }

    /** Delivers a broadcast and the service starts it leads to. */
    public static void send(Intent intent) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    public static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ServiceHost.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The AOD overlay's root view, or null when no AOD is shown. */
    @SuppressWarnings("unchecked")
    public static View root() throws Exception {
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        for (View v : (List<View>) views.get(WindowManagerGlobal.getInstance()))
            if (v.findViewById(R.id.aod_container) != null) return v;
        return null;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Whether a shown text of the view tree (under shown parents) equals text. */
    public static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }
}
