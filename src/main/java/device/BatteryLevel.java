/*
 * Reports the battery charge and charging status as a two-element array from the system's last
 * battery broadcast.
 */
package device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the battery state from the sticky ACTION_BATTERY_CHANGED broadcast.
 */
public class BatteryLevel {
    private final Context context;

    public BatteryLevel(Context context) {
        this.context = context;
    }

    /** [0] = battery percent (-1 when unknown), [1] = charging status (BatteryManager.BATTERY_STATUS_*). */
    public int[] read() {
        // Passing a null receiver only returns the last sticky battery intent, without registering
        // anything, and gives null when there is none.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return new int[]{-1, -1};
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer percent of level over scale. For example, level 37 of scale 50 gives 74; a
        // missing level or a scale of zero or less gives -1.
        int percent = (level < 0 || scale <= 0) ? -1 : level * 100 / scale;
        return new int[]{percent, battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1)};
    }
}
