/*
 * Single-method transform from a source bitmap to a result bitmap; implementations are
 * Serializable.
 */
package app.overlay.shape;

import android.graphics.Bitmap;

import java.io.Serializable;

public interface BitmapFilter extends Serializable{

    Bitmap apply(Bitmap source);


}
