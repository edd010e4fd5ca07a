/*
 * Thin wrapper over the PackageManager of the Context given to the constructor that answers
 * per-package questions: an app's icon, whether a package is known, and how many applications are
 * installed. Each call queries the PackageManager afresh, and no answer is cached.
 */
package app.font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import ir.sellario.cryptowake2.R;

import java.util.ArrayList;

public class AppManager {
    private Context context;
    private ArrayList<AppInfo> apps;

    public AppManager(Context context) {
        this.context = context;
        this.apps = new ArrayList();
    }

    public Drawable getAppIcon(String packageName) {
        Drawable icon;
        try {
            icon = this.context.getPackageManager().getApplicationIcon(packageName);
            return icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // For an unknown package the stack trace is printed and the bundled ic_android
            // drawable is returned, so callers get a placeholder icon instead of an exception.
            icon = androidx.core.content.ContextCompat.getDrawable(this.context, R.drawable.ic_android);
            return icon;
        }
    }

    public int getInstalledAppCount() {
        return this.context.getPackageManager().getInstalledApplications(0).size();
    }

    public boolean isPackageInstalled(String packageName) {
        boolean z = false;
        try {
            this.context.getPackageManager().getPackageInfo(packageName, 128);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return z;
        }
    }
}
