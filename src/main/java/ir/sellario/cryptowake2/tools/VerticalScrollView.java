package ir.sellario.cryptowake2.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {
    private boolean scrollingEnabled = true;
    private GestureDetector gestureDetector;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, new ScrollDirectionListener());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The detector sees every event from ACTION_DOWN on, so its distances belong to this drag.
        // The result is true only for a mostly vertical drag while scrolling is enabled.
        boolean vertical = gestureDetector.onTouchEvent(event);
        return super.onInterceptTouchEvent(event) && vertical && scrollingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Refusing ACTION_DOWN while disabled means the rest of that gesture never arrives
                // here, so nothing scrolls.
                return scrollingEnabled && super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    static class ScrollDirectionListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The vertical travel must beat the horizontal travel by more than 30 px. dy 50 and dx 15
            // passes, since 50 > 45. Both values are the total since ACTION_DOWN, not the step.
            return Math.abs(e2.getY() - e1.getY()) > Math.abs(e2.getX() - e1.getX()) + 30.0F;
        }
    }
}
