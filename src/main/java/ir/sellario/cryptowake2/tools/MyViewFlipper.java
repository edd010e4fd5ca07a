/*
 * Takes every touch away from its children and sorts each down/up pair, by the distance between
 * the two points, into a horizontal swipe, a vertical swipe or a tap. Each kind calls a hook
 * method that only logs or does nothing. Only the last down and up positions are kept, and move
 * events play no part.
 */
package ir.sellario.cryptowake2.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

public class MyViewFlipper extends ViewFlipper {

    /**
     * Set on ACTION_DOWN and read on ACTION_UP, so a gesture is measured only between its two end
     * points.
     */
    private float downX;
    private float downY;
    private float upX;
    private float upY;

    public MyViewFlipper(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        flipper = this;
    }
    Context context ;

    ViewFlipper flipper;

    public void onBottomToTopSwipe() {
        Log.i("MyViewFlipper", "onBottomToTopSwipe!");
    }

    public void onSwipeLeft() {

    }

    public void onSwipeRight() {

    }

    public void onTap() {
        Log.i("MyViewFlipper", "Click!");
    }

    public void onTopToBottomSwipe() {
        Log.i("MyViewFlipper", "onTopToBottomSwipe!");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returning true for every event keeps all touches from child views and sends them to
        // onTouchEvent here.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == 0) {
            this.downX = motionEvent.getX();
            this.downY = motionEvent.getY();
            return true;
        } else if (action != 1) {
            return false;
        } else {
            this.upX = motionEvent.getX();
            this.upY = motionEvent.getY();
            // f is start minus end, so a finger moving from x=100 to x=160 gives f=-60, which goes
            // to onSwipeLeft.
            float f = this.downX - this.upX;
            float f2 = this.downY - this.upY;
            if (Math.abs(f) > 30.0f) {
                if (f < 0.0f) {
                    onSwipeLeft();
                    return true;
                } else if (f > 0.0f) {
                    onSwipeRight();
                    return true;
                }
            } else if (Math.abs(f) < 15.0f && Math.abs(f2) <= 30.0f) {
                onTap();
            }
            if (Math.abs(f2) > 30.0f) {
                // f2 < 0 means the end y is larger than the start y, the finger moved down the
                // screen.
                if (f2 < 0.0f) {
                    onTopToBottomSwipe();
                    return true;
                } else if (f2 > 0.0f) {
                    onBottomToTopSwipe();
                    return true;
                }
            } else {
                Log.i("MyViewFlipper", "Swipe was only " + Math.abs(f) + " long, need at least 30");
            }
            return true;
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
