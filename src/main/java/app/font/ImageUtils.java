package app.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for notification pictures, theme previews and AOD backgrounds.
 */
public class ImageUtils {

    /** A copy of bitmap with its corners rounded by radius pixels; null gives null. */
    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        if (bitmap == null) return null;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** Scales bitmap so that its longer side is maxSize pixels, keeping its aspect ratio. */
    public static Bitmap scaleKeepAspect(Bitmap bitmap, int maxSize) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = (float) width / height;
        if (ratio > 1) {
            width = maxSize;
            height = Math.max(1, Math.round(maxSize / ratio));
        } else {
            height = maxSize;
            width = Math.max(1, Math.round(maxSize * ratio));
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Adds bottom transparent rows and right transparent columns; negative amounts add none. */
    public static Bitmap padBottomRight(Bitmap bitmap, int bottom, int right) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth() + Math.max(0, right),
                bitmap.getHeight() + Math.max(0, bottom), Bitmap.Config.ARGB_8888);
        new Canvas(output).drawBitmap(bitmap, 0, 0, null);
        return output;
    }

    /** A copy of bitmap with color laid over it in the given PorterDuff mode (MULTIPLY tints). */
    public static Bitmap applyPorterDuffTint(Bitmap bitmap, int color, PorterDuff.Mode mode) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, mode));
        new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * A blurred copy: the bitmap is scaled by scale, then stack-blurred with radius pixels
     * (each pixel becomes a weighted mean of its neighbours, weights falling off linearly).
     */
    public static Bitmap stackBlur(Bitmap bitmap, float scale, int radius) {
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap output = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) return output;
        int[] pix = new int[w * h];
        output.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blurPass(pix, tmp, w, h, radius, 1, w);   // rows
        blurPass(tmp, pix, h, w, radius, w, 1);   // columns
        output.setPixels(pix, 0, w, 0, 0, w, h);
        return output;
    }

    // One direction of the stack blur: lines of len pixels, step apart inside a line, lineStep between lines.
    private static void blurPass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        int div = (radius + 1) * (radius + 1);
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                long a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int weight = radius + 1 - Math.abs(k);
                    int p = in[base + Math.min(len - 1, Math.max(0, i + k)) * step];
                    a += (long) (p >>> 24) * weight;
                    r += (long) ((p >> 16) & 0xFF) * weight;
                    g += (long) ((p >> 8) & 0xFF) * weight;
                    b += (long) (p & 0xFF) * weight;
                }
                out[base + i * step] = (int) (a / div) << 24 | (int) (r / div) << 16 | (int) (g / div) << 8 | (int) (b / div);
            }
        }
    }

    /** A darker copy: amount (0-255) is taken off each colour channel; alpha is kept. */
    public static Bitmap adjustBrightness(Bitmap bitmap, int amount) {
        ColorMatrix matrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, -amount,
                0, 1, 0, 0, -amount,
                0, 0, 1, 0, -amount,
                0, 0, 0, 1, 0});
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * The centred part of bitmap with width/height equal to ratio; a ratio of 0 or less (not known
     * yet) keeps the whole bitmap.
     */
    public static Bitmap cropToAspectRatio(Bitmap bitmap, double ratio) {
        if (ratio <= 0) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if ((double) w / h > ratio) {
            w = Math.max(1, (int) Math.round(h * ratio));
        } else {
            h = Math.max(1, (int) Math.round(w / ratio));
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
    }

    /**
     * Scales bitmap down, keeping its aspect ratio, until one side matches width x height and the
     * other still covers it; a bitmap already no larger is returned as it is.
     */
    public static Bitmap decreaseToMatchSmallerSize(Bitmap bitmap, int width, int height) {
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1f) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
