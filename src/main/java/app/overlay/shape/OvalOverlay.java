/*
 * Oval crop shape for the overlay painter. It clears an oval hole, outlines it, clips the grid to
 * it, and supplies a filter that makes everything outside the inscribed oval transparent.
 */
package app.overlay.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;

public class OvalOverlay extends OverlayPainter {

    /**
     * Reused and rewound on every drawGrid call, so no new path is allocated per draw.
     */
    private Path clipPath = new Path();

    public OvalOverlay(CropIwaOverlayConfig settings2) {
        super(settings2);
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect, Paint paint) {
        canvas.drawOval(rect,paint);
    }

    @Override
    protected void drawOutline(Canvas canvas, RectF rect, Paint paint) {
        canvas.drawOval(rect,paint);

        // With dynamic crop on, the bounding rectangle is outlined as well as the oval.
        if(settings.isDynamicCrop())
            canvas.drawRect(rect,paint);
    }

    @Override
    protected void drawGrid(Canvas canvas, RectF rect, Paint paint) {
        clipPath.rewind();
        clipPath.addOval(rect, Path.Direction.CW);
        // save and restore bracket the clip, so drawing done later on the same canvas is not
        // limited to the oval.
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipPath(clipPath);
        super.drawGrid(canvas,rect,paint);
        canvas.restore();
    }

    @Override
    public BitmapFilter createFilter() {
        return new ClearOvalFilter();
    }

    private static class ClearOvalFilter implements BitmapFilter {
        @Override
        public Bitmap apply(Bitmap source) {
            // Alpha must be on, otherwise the cleared corners could not be stored as transparent.
            source.setHasAlpha(true);
            Paint clearPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
            clearPainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            RectF layerRect = new RectF(0, 0, source.getWidth(), source.getHeight());
            Path path = new Path();
            path.addRect(layerRect, Path.Direction.CW);
            // The rectangle is wound clockwise and the oval counter-clockwise. Under the default
            // non-zero fill rule this fills only the area between them, so CLEAR erases the
            // corners outside the oval and keeps the inside. The source bitmap itself is changed
            // and returned.
            path.addOval(layerRect, Path.Direction.CCW);
            new Canvas(source).drawPath(path, clearPainter);
            return source;
        }
    }
}
