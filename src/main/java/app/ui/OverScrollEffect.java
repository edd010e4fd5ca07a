/*
 * Maps a dragged position to a damped one, and setTensionBounds must run before either apply
 * method. It stores an origin, a stretch scale taken from the container's shorter side, and a free
 * distance per axis side taken from the gaps between content and container. Each apply method
 * measures the displacement from the origin and passes it unchanged within the free distance on
 * its side. Beyond that, it eases the excess with a decelerating curve and caps it.
 */
package app.ui;

import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Applies a decelerating tension to positions that move past the
 * content bounds inside their container.
 */
public class OverScrollEffect {
    private TensionBorder horizontalTension;
    private TensionBorder verticalTension;
    private Interpolator interpolator = new DecelerateInterpolator(2f);
    private float originX;
    private float originY;
    private float stretchBase;
    private float stretchLimit;

    public float applyHorizontalTension(float x) {
        return originX + computeTension(x - originX, horizontalTension);
    }

    public float applyVerticalTension(float y) {
        return originY + computeTension(y - originY, verticalTension);
    }

    private float computeTension(float x, TensionBorder border) {
        float offset = Math.abs(x);
        final float polarity = x >= 0f ? 1f : -1f;
        // A positive displacement uses the positive start and a negative one uses the negative
        // start; zero counts as positive.
        final float start = polarity == 1f ? border.getPositiveStart() : border.getNegativeStart();
        if (offset < start) {
            return x;
        }

        // Past the full stretch the result stays at its maximum
        if (offset >= stretchLimit + start) {
            return polarity * (stretchBase + start);
        }

        // Only the part beyond the free distance is eased. With stretchBase 200, stretchLimit 2000
        // and start 50, an offset of 1050 becomes 1000, a fraction of 0.5. The factor-2 decelerate
        // curve maps that to 1 - 0.5^4 = 0.9375, giving 50 + 187.5 = 237.5, and any offset of 2050
        // or more yields 250.
        offset -= start;

        // Slopping formula
        return polarity * (start + interpolator.getInterpolation(offset / stretchLimit) * stretchBase);
    }

    public void setTensionBounds(float originX, float originY, RectF container, RectF content) {
        this.originX = originX;
        this.originY = originY;
        // Dynamic tether length
        this.stretchBase = Math.min(container.width(), container.height()) * 0.2f;
        this.stretchLimit = this.stretchBase * 10f;

        // Asymmetric tension threshold
        this.horizontalTension = new TensionBorder(container.right - content.right, content.left - container.left);
        this.verticalTension = new TensionBorder(container.bottom - content.bottom, content.top - container.top);
    }

    private static class TensionBorder {
        private float negativeStart;
        private float positiveStart;

        private TensionBorder(float negative, float positive) {
            this.negativeStart = Math.max(negative, 0f);
            this.positiveStart = Math.max(positive, 0f);
        }

        public float getNegativeStart() {
            return negativeStart;
        }

        public float getPositiveStart() {
            return positiveStart;
        }

        @Override
        public String toString() {
            return "TensionBorder{" +
                    "negativeTensionStart=" + negativeStart +
                    ", positiveTensionStart=" + positiveStart +
                    '}';
        }
    }
}
