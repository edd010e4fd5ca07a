package app.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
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
}
