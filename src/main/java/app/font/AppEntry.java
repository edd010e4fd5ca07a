/*
 * Plain mutable holder pairing a package name with a Drawable icon, a display label and a
 * system-app flag. Nothing is set at construction, so each getter returns null or false until its
 * matching setter runs, and setters keep the given references as they are.
 */
package app.font;

import android.graphics.drawable.Drawable;

public class AppEntry {
    private Drawable icon;
    private String label;
    private String packageName;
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

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
