/*
 * Exercises tools inside the AOD overlay. These are the dashboard flash button driving the camera
 * torch, the burn-in checkerboard laid over the overlay, and a scroll view that takes vertical
 * drags but keeps a sideways drag that starts on a button for that button. A feed flipper must
 * change feed type on a swipe and reopen on that type at the next screen off. Private fields are
 * read by reflection through field, and touches are made by drag. The paid state granted through
 * PaidStore is undone after each test by FeedEditorsTest.unpaid. Native graphics mode gives
 * bitmaps real pixel values.
 */
package ir.sellario.cryptowake2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.billingclient.api.PaidStore;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import app.feeds.FourSignificantSettings;
import app.feeds.KlineIndicatorSettings;
import app.font.FlashlightController;
import ir.sellario.cryptowake2.AodOverlay;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.ServiceHost;
import ir.sellario.cryptowake2.main.FeedEditorsTest;
import ir.sellario.cryptowake2.tools.MyViewFlipper;
import ir.sellario.cryptowake2.tools.VerticalScrollView;
import ir.sellario.cryptowake2.views.Custom_Crypto_View_Cluster;
import ir.sellario.cryptowake2.views.Custom_Fx_View_Cluster;

/** The AOD's tools as the AOD (started at screen off) uses them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AodToolsTest {

    @After
    public void after() {
        FeedEditorsTest.unpaid();
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses, and an unknown
     * name throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A finger put down at (x1, y1), moved to (x2, y2) in ten steps and lifted. */
    private static void drag(View target, float x1, float y1, float x2, float y2) throws Exception {
        // All events share down time t, and moves are 20 ms apart, so the tenth move lands at t +
        // 200 and the lift at t + 220. From (100, 180) to (100, 20), y falls by 16 per move: 164,
        // 148 and so on down to 20.
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++)
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x2, y2, 0));
        // Idling after the lift lets whatever the gesture scheduled run before the caller checks
        // the result.
        AodOverlay.idle();
    }

    @Test
    public void dashboardFlashButtonTurnsTheTorchOnThenReleasesTheSameCamera() throws Exception {
        // Camera permission, the flash feature and a back-facing camera at index 0 are all set
        // before the overlay starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        View aod = AodOverlay.start("Dashboard_Enabled", "Dashboard_Button_Flash");
        View flash = aod.findViewById(R.id.aod_dashboard_flash);
        // The controller is read from Service_AOD's private field so the test can reach the very
        // camera it opens.
        FlashlightController torch = (FlashlightController) field(ServiceHost.get(Service_AOD.class), "flashlight");

        flash.performClick();
        // The camera is read after the first click has opened it; the second click must release
        // this same object.
        Camera camera = (Camera) field(torch, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        flash.performClick();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void burnInCheckerboardLiesOverTheAod() throws Exception {
        ViewGroup aod = (ViewGroup) AodOverlay.start(); // Antiburn_Page1 is on by default
        // The filter is taken as the overlay's last child, the one drawn on top of the rest.
        ImageView filter = (ImageView) aod.getChildAt(aod.getChildCount() - 1);
        // The checkerboard arrives asynchronously, so the loop polls up to 200 times at 50 ms,
        // about ten seconds, and idles the main looper each round so posted results can land.
        for (int i = 0; i < 200 && filter.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap grid = ((BitmapDrawable) filter.getDrawable()).getBitmap();
        // Shifting right by 24 leaves the alpha byte: the corner pixel is fully transparent, while
        // its right and lower neighbours are opaque black, the alternating pattern of a
        // checkerboard.
        assertEquals(0, grid.getPixel(0, 0) >>> 24);
        assertEquals(0xFF000000, grid.getPixel(0, 1));
        assertEquals(0xFF000000, grid.getPixel(1, 0));
    }

    @Test
    @Config(qualifiers = "w320dp-h200dp")
    public void aodScrollsOnVerticalDragsButLeavesSidewaysOnesToItsWidgets() throws Exception {
        View aod = AodOverlay.start("Clock_Enabled", "Date_Enabled", "WorldTime_Enabled", "Note_Enabled",
                "Alarm_Enabled", "Pedometer_Enabled", "Dashboard_Enabled", "Dashboard_Button_Flash");
        VerticalScrollView scroller = aod.findViewById(R.id.aod_scroller);
        // Two upward drags of 160 px each; the offset after them is the baseline for the sideways
        // check.
        drag(aod, 100, 180, 100, 20);
        drag(aod, 100, 180, 100, 20);
        int scrolled = scroller.getScrollY();
        assertTrue(scrolled > 0);
        // a sideways drag that starts on the flash button, going a little down
        int[] at = new int[2];
        aod.findViewById(R.id.aod_dashboard_flash).getLocationInWindow(at);
        // Starting 2 px inside the button, the finger moves 150 right and only 40 down, so the
        // drag is mostly horizontal and the scroll offset must stay where it was.
        drag(aod, at[0] + 2, at[1] + 2, at[0] + 152, at[1] + 42);
        assertEquals(scrolled, scroller.getScrollY());
    }

    @Test
    public void swipeAcrossTheFeedsShowsTheNextTypeAndTheNextAodOpensOnIt() throws Exception {
        KlineIndicatorSettings btc = new KlineIndicatorSettings();
        btc.configureCustom(0, "BTC", "USDT", "Binance.com");
        FourSignificantSettings usd = new FourSignificantSettings();
        usd.setEnabled(true); usd.setSource("ExchangeRatesAPI.io"); usd.setPrimary("USD"); usd.setSecondary("GBP");
        // One crypto row and one fx row are saved as JSON before the overlay starts, so the
        // flipper has two feed types to move between.
        AodOverlay.prefs().edit().putString("List_Object_Feeds_Crypto", new Gson().toJson(Arrays.asList(btc)))
                .putString("List_Object_Feeds_Fx", new Gson().toJson(Arrays.asList(usd))).commit();
        PaidStore.own(RuntimeEnvironment.getApplication().getString(R.string.ID_Full_Pack), "inapp", true); // bought earlier
        View aod = AodOverlay.start("Fx_Enabled");
        MyViewFlipper feeds = AodOverlay.find(aod, MyViewFlipper.class);
        assertTrue(feeds.getCurrentView() instanceof Custom_Crypto_View_Cluster);

        int[] at = new int[2];
        feeds.getLocationInWindow(at);
        int y = at[1] + feeds.getHeight() / 2;
        // Moving from x 250 to x 50 at the flipper's vertical middle is a right-to-left swipe over
        // it.
        drag(aod, 250, y, 50, y);
        assertTrue(feeds.getCurrentView() instanceof Custom_Fx_View_Cluster);

        // User present followed by screen off closes this overlay and opens a new one, which root
        // returns; that overlay's flipper must open on the fx cluster the swipe picked.
        AodOverlay.send(new Intent(Intent.ACTION_USER_PRESENT));
        AodOverlay.send(new Intent(Intent.ACTION_SCREEN_OFF));
        aod = AodOverlay.root();
        assertTrue(AodOverlay.find(aod, MyViewFlipper.class).getCurrentView() instanceof Custom_Fx_View_Cluster);
    }
}
