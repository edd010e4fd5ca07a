/*
 * A TypefaceSpan that applies a given Typeface object rather than a family name, for both drawing
 * and measuring, so measured width matches drawn text. When the paint's current style has bold or
 * italic that the new typeface lacks, fake bold and a -0.25 skew imitate them.
 */
package app.font;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class FontStyleSpan extends TypefaceSpan {
    private final Typeface typeface;

    public FontStyleSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    private static void applyTypeface(Paint paint, Typeface typeface) {
        Typeface oldTypeface = paint.getTypeface();
        int oldStyle = oldTypeface == null ? 0 : oldTypeface.getStyle();
        int newStyle = typeface.getStyle();
        // The mask keeps bits set in the old style but clear in the new one: an old BOLD_ITALIC
        // paint given a plain typeface gets both fake bold and the skew.
        if ((oldStyle & ~newStyle & Typeface.BOLD) != 0)
            paint.setFakeBoldText(true);
        if ((oldStyle & ~newStyle & Typeface.ITALIC) != 0)
            paint.setTextSkewX(-0.25f);
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
