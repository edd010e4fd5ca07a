package device;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

/**
 * Tells whether the device has a secure lock (PIN, pattern, password).
 */
public class LockSecurity {
    public static boolean isEnabled(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return keyguardManager.isDeviceSecure();
        return keyguardManager.isKeyguardSecure();
    }
}
