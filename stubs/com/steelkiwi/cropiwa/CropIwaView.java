/* Stand-in for CropIwa's com.steelkiwi.cropiwa.CropIwaView (com.steelkiwi:cropiwa is not served).
   Shows the image fitted into the view under a crop frame of the configured aspect ratio (drawn by
   the project's copy of CropIwa's shape, app.overlay.shape.RectOverlay); the image can be dragged
   under the frame (with the project's copy of CropIwa's tension, app.ui.OverScrollEffect). crop()
   cuts the framed part out of the full-size image and writes it to the save config's Uri. */
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.steelkiwi.cropiwa.config.ConfigChangeListener;
import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.overlay.shape.OverlayPainter;
import app.overlay.shape.RectOverlay;
import app.ui.OverScrollEffect;

/**
 * A single View that draws both the image and the frame; CropIwa's view holds separate image and
 * overlay views, and lets the user pinch-zoom the image and resize the frame by its edges, neither
 * of which happens here.
 */
public class CropIwaView extends View implements ConfigChangeListener {

    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    private final CropIwaOverlayConfig overlayConfig;
    private final OverlayPainter painter;
    private final OverScrollEffect tension = new OverScrollEffect();
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private Bitmap image;
    private float scale = 1f;
    private float touchX, touchY, startLeft, startTop;
    private CropSaveCompleteListener saveListener;
    private ErrorListener errorListener;

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayConfig = CropIwaOverlayConfig.createDefault(context);
        painter = new RectOverlay(overlayConfig);
        overlayConfig.addConfigChangeListener(painter);
        overlayConfig.addConfigChangeListener(this);
    }

    public CropIwaOverlayConfig configureOverlay() {
        return overlayConfig;
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        saveListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /** Loads the image; one that cannot be read or decoded goes to the error listener. */
    public void setImageUri(Uri uri) {
        Bitmap decoded = null;
        Throwable error = null;
        // The image is decoded at full size on the calling thread; CropIwa loads it in a
        // background task.
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in);
            if (decoded == null) error = new IOException("Not an image: " + uri);
        } catch (IOException | RuntimeException e) {
            error = e;
        }
        if (error != null) {
            Throwable e = error;
            post(() -> { if (errorListener != null) errorListener.onError(e); });
            return;
        }
        image = decoded;
        layoutImage();
    }

    @Override
    public void onConfigChanged() {
        layoutImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    // Fits the image into the view and puts the largest frame of the aspect ratio in its middle.
    private void layoutImage() {
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            invalidate();
            return;
        }
        scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        float w = image.getWidth() * scale, h = image.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        float ratio = overlayConfig.getAspectRatio().ratio();
        float cw = w, ch = h;
        if (ratio > 0 && !Float.isInfinite(ratio)) {
            if (w / h > ratio) cw = h * ratio; else ch = w / ratio;
        }
        cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2, imageRect.centerX() + cw / 2, imageRect.centerY() + ch / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) return;
        canvas.drawBitmap(image, null, imageRect, null);
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(overlayConfig.getOverlayColor());
        painter.draw(canvas, cropRect);
        canvas.restoreToCount(layer);
    }

    // Dragging moves the image under the frame; past the frame it stretches, and snaps back on release.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) return false;
        // Only a one-finger drag is handled, so the image never zooms and the frame never changes
        // size.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                startLeft = imageRect.left;
                startTop = imageRect.top;
                tension.setTensionBounds(startLeft, startTop, imageRect, cropRect);
                return true;
            case MotionEvent.ACTION_MOVE:
                imageRect.offsetTo(tension.applyHorizontalTension(startLeft + event.getX() - touchX),
                        tension.applyVerticalTension(startTop + event.getY() - touchY));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                imageRect.offsetTo(Math.max(cropRect.right - imageRect.width(), Math.min(cropRect.left, imageRect.left)),
                        Math.max(cropRect.bottom - imageRect.height(), Math.min(cropRect.top, imageRect.top)));
                invalidate();
                return true;
        }
        return false;
    }

    /** Cuts the framed part out of the full-size image and writes it to the config's Uri. */
    public void crop(CropIwaSaveConfig config) {
        // The crop, encoding and write run on the calling thread, and only the listener calls are
        // posted; CropIwa runs the crop as a background task.
        try {
            if (image == null) throw new IOException("No image to crop");
            int x = Math.max(0, Math.round((cropRect.left - imageRect.left) / scale));
            int y = Math.max(0, Math.round((cropRect.top - imageRect.top) / scale));
            int w = Math.max(1, Math.min(image.getWidth() - x, Math.round(cropRect.width() / scale)));
            int h = Math.max(1, Math.min(image.getHeight() - y, Math.round(cropRect.height() / scale)));
            Bitmap cropped = painter.createFilter().apply(
                    Bitmap.createBitmap(image, x, y, w, h).copy(Bitmap.Config.ARGB_8888, true));
            try (OutputStream out = getContext().getContentResolver().openOutputStream(config.getDstUri())) {
                if (out == null) throw new IOException("Cannot write " + config.getDstUri());
                cropped.compress(config.getCompressFormat(), config.getQuality(), out);
            }
            post(() -> { if (saveListener != null) saveListener.onCroppedRegionSaved(config.getDstUri()); });
        } catch (IOException | RuntimeException e) {
            post(() -> { if (errorListener != null) errorListener.onError(e); });
        }
    }
}
