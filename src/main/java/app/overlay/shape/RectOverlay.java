/*
 * Rectangular crop shape. It clears and outlines the rectangle itself, keeps the base grid
 * unchanged, and returns a filter that hands the bitmap back untouched, because a rectangular crop
 * needs no masking.
 */
package app.overlay.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;

public class RectOverlay extends OverlayPainter {

    public RectOverlay(CropIwaOverlayConfig settings2) {
        super(settings2);
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect, Paint paint) {
        canvas.drawRect(rect,paint);
    }

    @Override
    protected void drawOutline(Canvas canvas, RectF rect, Paint paint) {
        canvas.drawRect(rect,paint);
    }

    @Override
    public BitmapFilter createFilter() {
        return new PassThroughFilter();
    }


    /**
     * Identity filter: apply returns the same bitmap instance it was given.
     */
    private static class PassThroughFilter implements BitmapFilter {

        @Override
        public Bitmap apply(Bitmap source) {
            return source;
        }

    }
}
