/*
 * Loads the label, package name and icon of every installed application on a background thread,
 * sorts them by label, and hands the list back through two callbacks. onPreExecute creates the
 * list and reports 0, and doInBackground fills and sorts it while publishing a percentage after
 * every tenth app. onPostExecute then reports 100 and delivers the list. Both callbacks run on the
 * UI thread and are called without null checks, so they need to be assigned before execute is
 * called.
 */
package app.burnin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;
import app.font.AppInfo;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.main.Cryptowake2;

import java.util.ArrayList;
import java.util.Collections;

public class AppListTask extends AsyncTask<String, Integer, Void> {
    public interface ProgressCallback {
        void onProgress(int progress);
    }
    public interface AppsCallback {
        void onAppsLoaded(ArrayList<AppInfo> results);
    }

    public ProgressCallback progressCallback = null;
    public AppsCallback resultCallback = null;
    private ArrayList<AppInfo> apps;
    /**
     * Case-insensitive ordering, so "apple" and "Apple" compare equal and mixed-case labels sort
     * together; used by the sort at the end of doInBackground.
     */
    private static int compareByLabel(final AppInfo app1, final AppInfo app2) {
        return (app1.getLabel().compareToIgnoreCase(app2.getLabel()));
    }
    /**
     * Falls back to "Unknown" when the package manager no longer knows the package name, for
     * example when the app disappears between listing and lookup.
     */
    private String getAppLabel(final String uri) {

        final PackageManager pm = Cryptowake2.getAppContext().getPackageManager();
        String appName = "Unknown";
        try {
            ApplicationInfo ai;

            ai = pm.getApplicationInfo(uri, 0);

            if (ai != null) {
                appName = pm.getApplicationLabel(ai).toString();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    @Override
    protected Void doInBackground(String... strings) {
        Context c = Cryptowake2.getAppContext();
        int count=0;
        // The total comes from its own getInstalledApplications call and is used only as the
        // denominator for the progress percentage.
        int all=countInstalledApps();

        for (ApplicationInfo packageInfo : c.getPackageManager().getInstalledApplications(0)) {
            AppInfo tempInfo = new AppInfo();
            tempInfo.setLabel(getAppLabel(packageInfo.packageName));
            tempInfo.setPackageName(packageInfo.packageName);
            tempInfo.setIcon(getAppIcon(packageInfo.packageName));
            apps.add(tempInfo);
            count++;
            // Progress is sent only on every tenth app, which keeps UI updates few. With 250 apps,
            // app 25 reports ceil(10.0) = 10; apps after the last multiple of ten are covered by
            // the 100 sent in onPostExecute.
            if(count%10==0) {

                publishProgress((int) Math.ceil(((double) count / (double) all) * 100));
            }
        }
        Collections.sort(apps, (app1, app2) -> {
            return(compareByLabel(app1, app2));
        });
        return null;
    }
    /**
     * Falls back to the bundled ic_android drawable when the package cannot be found, so callers
     * always get an icon.
     */
    public Drawable getAppIcon(String packageName) {
        try {
            return Cryptowake2.getAppContext().getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return ContextCompat.getDrawable(Cryptowake2.getAppContext(),R.drawable.ic_android);
    }
    public int countInstalledApps() {

        return Cryptowake2.getAppContext().getPackageManager().getInstalledApplications( 0).size();
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        progressCallback.onProgress(100);
        resultCallback.onAppsLoaded(apps);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressCallback.onProgress(values[0]);
    }

    @Override
    protected void onPreExecute() {
        // The list is created here, on the UI thread before doInBackground starts, so the
        // background loop always has a list to add to.
        apps = new ArrayList<AppInfo>();
        publishProgress(0);
    }
}
