/*
 * Static helpers for several device tasks: root shell commands for the system UI, heads-up
 * notifications and immersive navigation, each run on a new thread by its Async wrapper; dp and
 * pixel conversion from the screen's horizontal dpi; package, intent, telephony and launcher
 * queries; and circular stepping through string arrays. The API key lookup reads
 * SettingsStore.personalApiKeys first and, when no usable key exists and the caller allows premium
 * keys, picks one from ApiKeyTable.keys. It returns a two-element array of key and type, which
 * hasPersonalKeyForAll and getApiKeyByType build on. The launcher check is cached in a static
 * field after its first call.
 */
package app.font;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import app.settings.SettingsStore;
import app.ui.attrs.ApiKeyTable;
import root.RootShell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppUtils {

    /**
     * Enables or disables the system UI package through the pm shell command, and does nothing
     * when RootShell reports no root access. A SecurityException is printed rather than thrown, so
     * callers get no sign of failure.
     */
    private static void setSystemUiEnabled(boolean enabled)
    {
        try
        {
            if(RootShell.RootExecutor.isAvailable())
            {
                String command = enabled ? "pm enable com.android.systemui" : "pm disable com.android.systemui";
                RootShell.RootExecutor.execute(command);
            }
        }
        catch (SecurityException sec_x){
            sec_x.printStackTrace();
        }

    }

    /**
     * Writes the global heads_up_notifications_enabled setting as 1 or 0 through the root shell,
     * and is skipped without root.
     */
    private static void setHeadsUpNotificationsEnabled(boolean enabled)
    {
        try
        {
            if(RootShell.RootExecutor.isAvailable())
            {
                String command = enabled ? "settings put global heads_up_notifications_enabled 1" : "settings put global heads_up_notifications_enabled 0";
                RootShell.RootExecutor.execute(command);
            }
        }
        catch (SecurityException sec_x){
            sec_x.printStackTrace();
        }

    }

    /**
     * A true argument writes policy_control as null*, while false writes immersive.navigation=*.
     * Like the other root setters, it is skipped when no root shell is available.
     */
    private static void setImmersiveNavigationEnabled(boolean enabled)
    {
        try
        {
            if(RootShell.RootExecutor.isAvailable())
            {
                String command = enabled ? "settings put global policy_control null*" : "settings put global policy_control immersive.navigation=*";
                RootShell.RootExecutor.execute(command);
            }
        }
        catch (SecurityException sec_x){
            sec_x.printStackTrace();
        }

    }

    /**
     * Divides by xdpi/160 (DENSITY_DEFAULT), using the screen's measured horizontal dots per inch.
     * On a 320 xdpi screen, 100 px gives 100 / 2.0 = 50 dp, rounded to the nearest integer.
     */
    public static int pxToDp(int px, Context context)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dp = Math.round((float)px / ((float)displayMetrics.xdpi / (float)DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    /**
     * Tests the FLAG_SYSTEM bit of the ApplicationInfo for this app's own package.
     */
    public static boolean isSystemApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appinfo = null;
        try {
            appinfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (appinfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Returns true when the package manager finds the package. The NameNotFoundException thrown
     * for an absent package is printed and turned into false.
     */
    public static boolean isPackageInstalled(Context context, String appPackage) {

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(appPackage,
                    PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Computes ceil(-log10(value)), the decimal place of the first significant digit: 0.05 gives
     * ceil(1.30) = 2, 0.5 gives 1, 5 gives 0 and 50 gives -1. Going through Float.toString first
     * makes 0.05f parse as the double 0.05 rather than its wider binary value.
     */
    private static int countDecimalPlaces(float value) {
        return (int)Math.ceil(-(Math.log10(Double.parseDouble(Float.valueOf(value).toString()))));
    }

    /**
     * Returns, as a string, the number of decimal places needed to show precision significant
     * digits. For 0.05 with precision 2, 2 + 2 - 1 = 3 gives "3". For 50 with precision 1, -1 + 1
     * - 1 = -1 is clamped to "0".
     */
    public static String formatWithPrecision(float value, int precision) {
        precision = countDecimalPlaces(value) + precision - 1;
        if(precision < 0) precision = 0;
        return String.valueOf(precision);
    }

    /**
     * Runs the root command on a new thread so the shell call does not block the caller; as with
     * the two wrappers below, nothing reports when it finishes.
     */
    public static void setSystemUiEnabledAsync(boolean enabled){
        new Thread(() -> AppUtils.setSystemUiEnabled(enabled)).start();
    }

    public static void setHeadsUpNotificationsAsync(boolean enabled){
        new Thread(() -> AppUtils.setHeadsUpNotificationsEnabled(enabled)).start();
    }

    public static void setImmersiveNavigationAsync(boolean enabled){
        new Thread(() -> AppUtils.setImmersiveNavigationEnabled(enabled)).start();
    }

    /**
     * Looks up each provider with random choice and premium keys allowed, and clears the flag when
     * any lookup's type is not Personal. The loop does not stop at a miss, so every provider is
     * looked up. Each log line shows the running flag, so a miss on one provider makes it read
     * false for all later providers. An empty list returns true.
     */
    public static boolean hasPersonalKeyForAll(ArrayList<String> providers){
        boolean allHasPersonalKey = true;
        for(String provider:providers){
            String[] keyResult = getApiKey(provider, true, 0, true);
            String key_type = keyResult[1];
            if(!key_type.equals("Personal")) allHasPersonalKey = false;
            Log.d("UTILS", "APIKEY> " + provider + " has personal APIKEY:" + allHasPersonalKey);
        }

        Log.d("UTILS", "APIKEY> all providers has personal APIKEY:" + allHasPersonalKey);

        return allHasPersonalKey;

    }

    /**
     * MATCH_DEFAULT_ONLY limits matches to activities that declare CATEGORY_DEFAULT, the ones an
     * implicit startActivity can reach. One such activity is enough for true.
     */
    public static boolean isIntentResolvable(Context context, Intent intent){
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = activities.size() > 0;
        return isIntentSafe;
    }

    /**
     * Applies the same xdpi/160 factor as pxToDp in the other direction: 50 dp on a 320 xdpi
     * screen gives 100 px.
     */
    public static int dpToPx(int dp, Context context)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * ((float)displayMetrics.xdpi / (float)DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Maps the data type to its SettingsStore premium switch and delegates to getApiKey. An
     * unrecognised type leaves the switch false, so the result is a personal key or NA.
     */
    public static String[] getApiKeyByType(String provider, boolean random, int personal_key_index, String type){
        boolean iREQ = false;
        switch (type) {
            case "WEATHER":
                iREQ = SettingsStore.includePremiumWeather;
                break;

            case "FORECAST":
                iREQ = SettingsStore.includePremiumForecast;
                break;


            case "CRYPTO":
                iREQ = SettingsStore.includePremiumCrypto;
                break;

            case "STOCK":
                iREQ = SettingsStore.includePremiumStock;
                break;

            case "FX":
                iREQ = SettingsStore.includePremiumFx;
                break;
        }


        return getApiKey(provider, random, personal_key_index, iREQ);

    }

    // shows only the last four characters of a key in logs
    private static String maskKey(String key) {
        // Null keys and keys of four characters or fewer are hidden entirely; "abcdef12" is logged
        // as ****ef12.
        if (key == null || key.length() <= 4) return "****";
        return "****" + key.substring(key.length() - 4);
    }

    /**
     * Returns {key, type}. A personal key stored under exactly this provider name wins with type
     * Personal if it has at least 3 characters. Otherwise, when iREQ is set, the matching
     * ApiKeyTable entries form a pool numbered from 1, and the key is taken at random or at
     * personal_key_index. A non-random request needs an index from 1 to the pool size.
     */
    public static String[] getApiKey(String api, boolean random, int personal_key_index, boolean iREQ){

        if(SettingsStore.debugLogging) {
            Log.d("UTILS", "APIKEY> ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
            Log.d("UTILS", "APIKEY> Getting API Key for " + api + " Random:" + random + " Index:" + personal_key_index + " IncludePremium:" + iREQ);
        }
        String KEY;
        String KEY_TYPE = "NA";
        String premkey = "NA";

        for (Map.Entry<String, String> entry : SettingsStore.personalApiKeys.entrySet()) {
            String curProvider=entry.getKey();
            String curKey=entry.getValue();
            // take the personal key stored for this provider
            if(api.equals(curProvider)){
                premkey=curKey;
            }
        }

        // Values shorter than 3 characters count as missing, so a two-character value is treated
        // like NA.
        if(premkey.length() < 3) premkey = "NA";

        // if api key not found , try key pool
        if(premkey.equals("NA") && iREQ) {

            if(SettingsStore.debugLogging) Log.d("UTILS", "APIKEY> Personal API Key not exist for " + api);
            // Pool entries are matched by substring on the provider name with dots removed and
            // lowercased, so "A.B" looks for entries containing "ab".
            String premprovider=api.replace(".", "").toLowerCase();

            Map<Integer, String> keyPool = new HashMap<Integer, String>();
            int keyPool_index = 0;
            // Matching entries are numbered from 1 in table order, so a pool of three holds
            // indices 1, 2 and 3. The stored value is the second field of the entry when it is
            // split on underscores.
            for (int i = 0; i <= ApiKeyTable.keys.length - 1; i++) {
                String s = ApiKeyTable.keys[i];
                if(s.contains(premprovider)){
                    keyPool_index++;
                    s = s.split("_")[1];
                    keyPool.put(keyPool_index, s);
                }
            }

            if(keyPool.size() > 0) {
                //LOOPING KEYPOOL AND PUT A NEW API KEY
                if(random) {
                    //RANDOM KEY
                    personal_key_index = new Random().nextInt(keyPool.size())+1;
                    // nextInt(size)+1 falls in 1..size, which matches the 1-based pool keys: with
                    // 3 keys it draws 1, 2 or 3.
                    premkey = keyPool.get(personal_key_index);
                    KEY_TYPE = "Premium";
                    if(SettingsStore.debugLogging) Log.d("UTILS", "APIKEY> Returned Random " + KEY_TYPE + " API Key (" + maskKey(premkey) + ") at index " + personal_key_index + " for " + api);
                }
                else {
                    //REQUESTED
                    premkey = keyPool.get(personal_key_index);
                    KEY_TYPE = "Premium";
                    if(SettingsStore.debugLogging) Log.d("UTILS", "APIKEY> Returned " + KEY_TYPE + " API Key (" + maskKey(premkey) + ") at requested index " + personal_key_index + " for " + api);
                }

            }
            else {
                //keypool is empty
                KEY_TYPE = "NA"; //THERE IS NO PERSONAL API KEY + THERE IS NO PREMIUM KEY + iREQ IS TRUE
                premkey = "NA";
                if(SettingsStore.debugLogging && SettingsStore.debugLogging) Log.d("UTILS", "APIKEY> Premium API Key also not exist for " + api);
            }


        }
        else {
            if(SettingsStore.debugLogging) Log.d("UTILS", "APIKEY> Personal API Key for " + api + " is (" + maskKey(premkey) + ")");
            // This branch is also reached when iREQ is false and no personal key exists. In that
            // case the NA check below resets the type from Personal to NA.
            KEY_TYPE = "Personal";
        }

        KEY = premkey;

        // Whichever branch ran, an empty or NA key reports type NA, and a stored value of
        // NOTREQUIRED reports NR.
        if(KEY.equals("") || KEY.equals("NA")){ KEY_TYPE = "NA";}
        if(KEY.equals("NOTREQUIRED")){ KEY_TYPE = "NR";}


        String[] RESULT = {KEY, KEY_TYPE};
        if(SettingsStore.debugLogging) Log.d("UTILS", "APIKEY> Returned Type:" + KEY_TYPE + " Key:" + maskKey(KEY));
        if(SettingsStore.debugLogging) Log.d("UTILS", "APIKEY> ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        return RESULT;
    }

    /**
     * Returns the index of the last match, and 0 when nothing matches, so a missing item looks
     * like one at index 0. For example, {"a","b","a"} searched for "a" gives 2.
     */
    public static int indexOfItem(String[] array, String item){
        int index = 0;
        for (int i = 0; i < array.length; i++) {
            String providerKey = array[i];
            if (providerKey.equals(item)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Locates cItem through indexOfItem, then moves one place forward when direction is 1 and back
     * for any other value, wrapping at both ends. An item not in the array is treated as being at
     * index 0.
     */
    public static int getAdjacentIndex(String[] array,String cItem,int direction){
        int cIndex = indexOfItem(array,cItem);
        int resultIndex = wrapIndex(array.length-1,cIndex,direction);
        Log.d("ARRAYY", "ArrSize:" + array.length
                + " cItem:" + cItem + " cIndex:" +
                cIndex + " resultIndex:" + resultIndex);
        return resultIndex;
    }

    /**
     * Returns the neighbouring element itself: for {"a","b","c"} and "c" with direction 1, it
     * wraps to "a".
     */
    public static String getAdjacentItem(String[] array,String cItem,int direction){
        int resultIndex = getAdjacentIndex(array,cItem,direction);
        String resultItem = array[resultIndex];
        Log.d("ARRAYY", "ArrSize:" + array.length
                + " cItem:" + cItem + " cIndex:" + resultIndex
                + " resultIndex:" + resultIndex + " resultItem:" + resultItem);
        return resultItem;
    }

    /**
     * max_index is the last valid index, not the length. With max_index 2, cindex 2 and direction
     * 1, next wraps to 0. With cindex 0 and direction -1, prev wraps to 2.
     */
    public static int wrapIndex(int max_index, int cindex, int direction){
        int next = cindex + 1;
        int prev = cindex - 1;
        if(next > max_index) next = 0;
        if(prev < 0) prev = max_index;
        int result;
        if(direction == 1)
            result = next;
        else result = prev;
        return result;
    }

    /**
     * Unlike getApiKey, this compares provider names with dots removed and both sides lowercased.
     * It needs more than 3 characters where getApiKey accepts 3, and it never consults the
     * ApiKeyTable pool.
     */
    public static boolean hasApiKey(String api){
        String premprovider=api.replace(".", "").toLowerCase();
        boolean has = false;
        for (Map.Entry<String, String> entry : SettingsStore.personalApiKeys.entrySet()) {
            String curProvider=entry.getKey().replace(".","").toLowerCase();
            String curKey=entry.getValue();
            // a usable personal key is stored for this provider
            if(premprovider.equals(curProvider) && curKey.length() > 3 && !curKey.equals("NA")){
                has = true;
            }
        }
        return has;
    }

    /**
     * LOLLIPOP_MR1 is API level 22, M is 23 and N is 24.
     */
    public static boolean isLollipopMr1OrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isMarshmallowOrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNougatOrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean hasTelephony(Context context){
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Holds the result of the first launcher check. Nothing resets it, so a later change of home
     * app is not seen while the class stays loaded.
     */
    private static Boolean defaultLauncherCache = null;

    public static boolean isDefaultLauncher(Context context) {
        if (defaultLauncherCache != null) return defaultLauncherCache;

        defaultLauncherCache = checkDefaultLauncher(context);
        return defaultLauncherCache;
    }

    /**
     * Asks the package manager for components the user has set as preferred for MAIN/HOME (a null
     * package means all packages). Returns true when one of them belongs to the single fixed
     * launcher package named below.
     */
    private static boolean checkDefaultLauncher(Context context) {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);

        final List<IntentFilter> filters = new ArrayList<>();
        filters.add(filter);
        final String myPackageName = "com.sec.android.app.launcher";
        final List<ComponentName> activities = new ArrayList<>();
        final PackageManager packageManager = context.getPackageManager();

        packageManager.getPreferredActivities(filters, activities, null);
        for (ComponentName activity : activities) {
            if (myPackageName.equals(activity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
