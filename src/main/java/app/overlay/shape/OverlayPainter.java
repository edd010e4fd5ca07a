/*
 * Template for drawing a crop overlay shape onto a canvas from a CropIwaOverlayConfig. draw clears
 * the shape area, optionally adds a rule-of-thirds grid, then draws the outline. Subclasses supply
 * the shape and outline geometry and a BitmapFilter for the cropped result. Colors and stroke
 * widths are copied from the config at construction, and again only when onConfigChanged is
 * called.
 */
package app.overlay.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.steelkiwi.cropiwa.config.ConfigChangeListener;
import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;

public abstract class OverlayPainter implements ConfigChangeListener {
    // -----------------------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------------------

    protected CropIwaOverlayConfig settings;
    /**
     * Uses CLEAR transfer mode, so drawing the shape with it punches that area out of whatever was
     * drawn beneath, leaving the crop area see-through.
     */
    private Paint shapeClearPainter;
    private Paint gridPainter;
    private Paint outlinePainter;
    private Paint crossPainter;

    // -----------------------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------------------

    public OverlayPainter(CropIwaOverlayConfig settings2) {
        this.settings = settings2;
        this.shapeClearPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        shapeClearPainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.gridPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPainter.setStyle(Paint.Style.STROKE);
        gridPainter.setStrokeCap(Paint.Cap.SQUARE);
        // Built as a copy of the grid paint, so the outline shares the stroke style and square
        // caps but gets its own color and width in applyPaintStyles.
        this.outlinePainter = new Paint(gridPainter);
        this.crossPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        crossPainter.setStyle(Paint.Style.STROKE);
        crossPainter.setStrokeCap(Paint.Cap.ROUND);
        this.applyPaintStyles();
    }

    // -----------------------------------------------------------------------------------
    // Private methods
    // -----------------------------------------------------------------------------------

    private void applyPaintStyles() {
        crossPainter.setStrokeWidth(settings.getCornerStrokeWidth());
        crossPainter.setColor(settings.getCornerColor());
        gridPainter.setColor(settings.getGridColor());
        gridPainter.setStrokeWidth(settings.getGridStrokeWidth());
        outlinePainter.setColor(settings.getBorderColor());
        outlinePainter.setStrokeWidth(settings.getBorderStrokeWidth());
    }

    // -----------------------------------------------------------------------------------
    // Protected methods for subclasses
    // -----------------------------------------------------------------------------------

    protected abstract void drawShape(Canvas canvas, RectF rect, Paint paint);

    @Override
    public void onConfigChanged() {
        applyPaintStyles();
    }

    /**
     * Order matters. The clear comes first because drawing it later would erase grid lines and
     * outline inside the same area. The grid comes before the outline so the outline stays on top.
     */
    public final void draw(Canvas canvas, RectF rect) {
        drawShape(canvas, rect, shapeClearPainter);

        if(settings.shouldDrawGrid()) {
            drawGrid(canvas, rect, gridPainter);
        }

        drawOutline(canvas, rect, outlinePainter);
    }

    protected abstract void drawOutline(Canvas canvas, RectF rect, Paint paint);

    /**
     * Draws an L-shaped corner mark starting at (x, y). A negative width or height makes that arm
     * point left or up instead.
     */
    public void drawCross(Canvas canvas, float x, float y, float width, float height) {
        canvas.drawLine(x, y, x + width, y, crossPainter);
        canvas.drawLine(x, y, x, y + height, crossPainter);
    }

    protected void drawGrid(Canvas canvas, RectF rect, Paint paint) {
        // Draws two lines per axis, at about one third and two thirds. Because the factor is .333,
        // a rectangle 300 wide starting at 0 gets vertical lines at 99.9 and 199.8.
        float oneThirdColumn = rect.width() * .333f;
        float oneThirdRow = rect.height() * .333f;
        float left = rect.left;
        float top = rect.top;

        for (int i = 0; i < 2; i++) {
            left += oneThirdColumn;
            top += oneThirdRow;
            canvas.drawLine(left, rect.top, left, rect.bottom, paint);
            canvas.drawLine(rect.left, top, rect.right, top, paint);
        }
    }

    /**
     * Returns the filter for the cropped bitmap, giving it the same shape as the overlay.
     */
    public abstract BitmapFilter createFilter();}
