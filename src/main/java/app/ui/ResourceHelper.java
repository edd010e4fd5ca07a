/*
 * Wraps a Context to resolve color resources via ContextCompat and dimension resources to whole
 * pixels.
 */
package app.ui;

import androidx.core.content.ContextCompat;
import android.content.Context;

public class ResourceHelper {
    private Context context;

    public ResourceHelper(Context context) {
        this.context = context;
    }

    public int getColor(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public int getDimenPixels(int dimenRes) {
        // Rounds the density-scaled dimension to the nearest pixel, so 10.6 gives 11.
        int size = Math.round(context.getResources().getDimension(dimenRes));
        return size;
    }
}
