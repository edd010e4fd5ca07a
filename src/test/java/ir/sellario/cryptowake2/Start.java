/*
 * Puts the device state the app reads in place first, because the start path depends on it. It
 * then runs the launcher activity and every activity it opens in turn, and hands recorded service
 * starts to ServiceHost. Each screen is laid out, its visible texts are printed, and it is
 * rendered to a PNG. Any requested broadcasts are then sent one by one, each followed by a
 * settling loop, and the newest window is captured again.
 */
package ir.sellario.cryptowake2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, hosted by Robolectric (README: "Start the app"): launches the launcher activity
 * that the manifest declares, follows it to the screen it opens, prints that screen's texts and
 * saves a PNG of it. -Dstart.broadcasts=screen_off,screen_on,user_present,boot_completed delivers
 * those system broadcasts afterwards, as a phone would, and shows what is on screen after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a phone has an ANDROID_ID (the DNA wallet and the purchase screen's keys are bound to it)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // a phone always holds the sticky battery state; this one is at 80 %, unplugged
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Takes the first launcher activity found; an app that declares none makes get(0) throw.
        Intent intent = launcher.setClassName(app, found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        System.out.println("START> launcher: " + activity.getClass().getSimpleName());
        activity.onTouchEvent(null); // a tap skips the splash
        Intent next;
        // Follows only explicit starts; an intent without a component, or no further start, ends
        // the chain, and each opened activity becomes the one whose next start is checked.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("START> opened: " + activity.getClass().getSimpleName());
        }
        ServiceHost.run(); // the services the app started (Robolectric only records them)
        show("screen", activity.getWindow().getDecorView());

        // With the empty default, split yields one blank name, which the check below skips.
        String broadcasts = System.getProperty("start.broadcasts", "");
        for (String name : broadcasts.split(",")) {
            if (name.trim().isEmpty()) continue;
            // For example "screen_off" becomes "android.intent.action.SCREEN_OFF".
            String action = "android.intent.action." + name.trim().toUpperCase();
            app.sendBroadcast(new Intent(action));
            // Fifty rounds of 20 ms give about a second in which looper work, service starts and
            // the broadcasts these cause can feed each other.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                ServiceHost.run();
                Thread.sleep(20);
            }
            System.out.println("START> broadcast " + action);
            List<View> roots = windowRoots();
            // The last root is the most recently added window, such as an overlay shown above the
            // activity.
            if (!roots.isEmpty()) show("after_" + name.trim(), roots.get(roots.size() - 1));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<View> windowRoots() throws Exception {
        // Reads WindowManagerGlobal's private list of window root views through reflection, since
        // it has no public accessor.
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        return (List<View>) views.get(WindowManagerGlobal.getInstance());
    }

    private static void show(String name, View root) throws Exception {
        // A root that was never laid out has width 0, and createBitmap rejects a zero size, so it
        // gets an exact 1080 by 1920 layout first.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates target/start on first
        // use.
        File out = new File("target/start/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("START> saved " + out.getPath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view skips its whole subtree, so texts under invisible parents are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("START> text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
