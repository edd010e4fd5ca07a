/*
 * Checks how the user dismisses the AOD overlay: a swipe up, a volume key, and holding the unlock
 * zone. Each test opens the overlay with AodOverlay.start, passing any preference keys to switch
 * on. It feeds synthetic input straight to the overlay's views, then treats a null
 * AodOverlay.root() as proof that the overlay was removed. AodOverlay.idle() follows the input so
 * the overlay's posted reactions run before the check.
 */
package ir.sellario.cryptowake2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.sellario.cryptowake2.AodOverlay;
import ir.sellario.cryptowake2.R;

@RunWith(RobolectricTestRunner.class)
public class UnlockTriggersTest {

    /** A finger going from (x, y) by (dx, dy) px in 50 ms across the AOD. */
    private static void fling(View aod, float x, float y, float dx, float dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        aod.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The four moves each go a fifth further at 10 ms steps. fling(aod, 60, 350, 0, -300)
        // moves y through 290, 230, 170 and 110, and the up lands at 50.
        for (int i = 1; i <= 4; i++)
            aod.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        aod.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Lets the overlay act on the gesture before the caller checks it.
        AodOverlay.idle();
    }

    @Test
    public void aSwipeUpOverTheAodUnlocksItOnlyWhenUnlockByScrollUpIsOn() throws Exception {
        View aod = AodOverlay.start();
        // Unlock_By_Scroll_Up is not set yet, so the same swipe must leave the overlay in place.
        fling(aod, 60, 350, 0, -300);
        assertNotNull(AodOverlay.root());

        AodOverlay.prefs().edit().putBoolean("Unlock_By_Scroll_Up", true).commit();
        AodOverlay.send(new Intent(Intent.ACTION_USER_PRESENT));
        AodOverlay.send(new Intent(Intent.ACTION_SCREEN_OFF)); // the next AOD reads the settings anew
        fling(AodOverlay.root(), 60, 350, 0, -300);
        assertNull(AodOverlay.root());
    }

    @Test
    public void aVolumeKeyUnlocksTheAodWhenUnlockByVolumeButtonsIsOn() throws Exception {
        View aod = AodOverlay.start("Unlock_By_Volume_Buttons");
        // The window gets focus first, because key events go to the focused window and would
        // otherwise not reach the overlay.
        aod.getViewRootImpl().windowFocusChanged(true);
        AodOverlay.idle();
        // Both the down and the up are sent, making one whole key press.
        aod.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        aod.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        AodOverlay.idle();
        assertNull(AodOverlay.root());
    }

    @Test
    public void holdingTheUnlockZoneUntilItsBarFinishesUnlocksAndLettingGoEarlierDoesNot() throws Exception {
        View aod = AodOverlay.start();
        View zone = aod.findViewById(R.id.aod_unlock_zone);
        View bar = aod.findViewById(R.id.aod_unlock_progress);
        // x and y are the centre of the unlock zone, taken from its left and top plus half its
        // size.
        float x = zone.getLeft() + zone.getWidth() / 2f, y = zone.getTop() + zone.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        aod.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // After 500 ms of holding, the progress bar is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Releasing at 500 ms and then waiting 2000 ms more shows that an early release cancels:
        // the overlay stays and the bar is hidden again.
        aod.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        AodOverlay.idle();
        assertNotNull(AodOverlay.root());
        assertEquals(View.INVISIBLE, bar.getVisibility());

        t = SystemClock.uptimeMillis();
        aod.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A second press held for 2000 ms without release lets the bar finish and removes the
        // overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        AodOverlay.idle();
        assertNull(AodOverlay.root());
    }
}
