package ir.sellario.cryptowake2.main;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for static access.
 */
public class Cryptowake2 extends Application {
    private  Context context;
    private static final String TAG = Cryptowake2.class.getSimpleName();
    private static Context appContext;
    public static boolean enabled;
    @Override public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // getAppContext returns null until this has run.
        appContext = getApplicationContext();
    }
    public static void enable() {
        enabled = true;
    }
    public static void disable() {
        enabled = false;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
