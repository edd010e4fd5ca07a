package app.font;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.settings.SettingsStore;

/**
 * Reads which permissions the widgets of a theme need are granted, into SettingsStore.
 */
public class PermissionUtils {

    public static void updatePermissionFlags(Context context) {
        SettingsStore.calendarPermissionGranted = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
        // step counting needs a runtime permission from Android 10 on
        SettingsStore.sensorsPermissionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
        SettingsStore.notificationsPermissionGranted = NotificationManagerCompat.getEnabledListenerPackages(context)
                .contains(context.getPackageName());
    }
}
