/*
 * Same four-field mutable holder shape as AppEntry: package name, Drawable icon, label and
 * system-app flag, each with one getter and one setter. Fields start as null or false, and the
 * setters store the passed references directly, without copying them.
 */
package app.font;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private String packageName;
    private Drawable icon;
    private String label;
    private boolean systemApp;

    public Drawable getIcon() {
        return this.icon;
    }

    public String getLabel() {
        return this.label;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public boolean isSystemApp() {
        return this.systemApp;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }
}
