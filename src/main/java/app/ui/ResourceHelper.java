package app.ui;

import androidx.core.content.ContextCompat;
import android.content.Context;

public class ResourceHelper {
    private Context context;

    public ResourceHelper(Context context) {
        this.context = context;
    }

    public int getScaledDimen(int sizeRes) {
        return ContextCompat.getColor(context, sizeRes);
    }

    public int getDimenPixels(int dimenRes) {
        int size = Math.round(context.getResources().getDimension(dimenRes));
        return size;
    }
}
