/*
 * Draws one filled triangle whose apex x follows `selectorPosition`, kept between the paddings so
 * the whole triangle stays inside the view. The view is always 16dp tall and as wide as its
 * measure spec allows. The path is rebuilt whenever the position is set or the layout bounds
 * change, and `onDraw` only paints that cached path.
 */
package io.eldavik.hover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import ir.sellario.cryptowake2.R;

/**
 * A view that displays a tab selector stem.
 */
public class TabSelectorView extends View {

    private Paint selectorPaint;

    private Path selectorPath;

    private int minPosition;
    private int maxPosition;
    private int selectorPosition;
    private int selectorWidth;
    private int selectorHeight;

    public TabSelectorView( Context context, AttributeSet attrs ) {
        super( context, attrs );

        initDimensions();
    }

    private int clampPosition( int nextPosition ) {
        if ( nextPosition < minPosition ) {
            return minPosition;
        } else if ( nextPosition > maxPosition ) {
            return maxPosition;
        } else {
            return nextPosition;
        }
    }

    private void initDimensions() {
        // The 24dp width and 16dp height are converted to pixels for the current display density.
        selectorWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics() );
        selectorHeight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics() );

        // Before layout `getWidth()` is 0, so the path built here is replaced once `onLayout`
        // reports changed bounds.
        setSelectorPosition( selectorWidth / 2 );

        selectorPaint = new Paint();
        selectorPaint.setColor( getResources().getColor( R.color.tab_selector ) );
        selectorPaint.setStyle( Paint.Style.FILL );
    }

    private void updatePath() {
        // The apex ranges from `paddingLeft` + half width to width − `paddingRight` − half width.
        // For example, a 300px view with no padding and a 48px selector clamps positions into [24,
        // 276].
        minPosition = getPaddingLeft() + selectorWidth / 2;
        maxPosition = getWidth() - getPaddingRight() - selectorWidth / 2;

        // Only the drawn position is clamped; `selectorPosition` keeps the raw value, so a later,
        // wider layout can honour it.
        final int nextPosition = clampPosition( selectorPosition );

        selectorPath = new Path();
        // The apex is at y=0 and the base runs along y=`selectorHeight`, so the triangle points
        // upward.
        selectorPath.moveTo( nextPosition, 0 );
        selectorPath.lineTo( nextPosition + selectorWidth / 2, selectorHeight );
        selectorPath.lineTo( nextPosition - selectorWidth / 2, selectorHeight );
        selectorPath.lineTo( nextPosition, 0 );

        invalidate();
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        canvas.drawPath( selectorPath, selectorPaint );
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        super.onLayout( changed, left, top, right, bottom );

        // The bounds depend on width and padding, so the path is rebuilt only when the layout
        // actually changed.
        if ( changed ) {
            updatePath();
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        final int parentWidth = MeasureSpec.getSize( widthMeasureSpec );

        // The height ignores the height spec, and the width takes the spec size whatever its mode.
        setMeasuredDimension( parentWidth, selectorHeight );
    }

    public void setSelectorColor( int color ) {
        selectorPaint.setColor( color );
        invalidate();
    }

    public void setSelectorPosition( int nextPosition ) {
        selectorPosition = nextPosition;

        updatePath();
    }
}
