/*
 * Builds the external folder tree for themes and clears a private cache. createFolders picks an
 * external root from the storage key and creates a fixed top folder. It adds themes and assets
 * folders under it and four asset subfolders, logging each step. It then empties the app-private
 * theme_cache directory, and getStorageState supplies a label that is only logged here.
 */
package app.font;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ThemeFolders {
    private static final String TAG = "CWXThemeManager";

    /**
     * Used for the app-specific external directory and for the private theme_cache directory.
     */
    private Context context;

    public ThemeFolders(Context context) {
        this.context = context;
    }

    public boolean createFolders(String selectedStorage) {

        String sdCardStatus = getStorageState();

        boolean done = false;
        Log.d(TAG,"---- Creating SD Folders ----");
        Log.d(TAG,sdCardStatus);

        String state = Environment.getExternalStorageState();
        final String SD_CARD = "sdcard";
        final String SD_CARD_ANDROID = "sdcard_android";

        File fileExternalContentFiles = null;
        String pathExternalStorageState = "";

        Boolean isEmulated = false;
        Boolean isRemovable = false;

        // Only "sdcard" (the shared external root) and "sdcard_android" (the first app-specific
        // external files directory) choose a root; any other value leaves it null.
        switch (selectedStorage){
            case SD_CARD:
                fileExternalContentFiles = Environment.getExternalStorageDirectory();
                break;
            case SD_CARD_ANDROID:
                fileExternalContentFiles = context.getExternalFilesDirs(null)[0];
                break;

        }

        // These per-path checks exist only from API 21. On older releases the logged values stay
        // empty and false, and they are used only for logging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pathExternalStorageState = Environment.getExternalStorageState(fileExternalContentFiles);
            isEmulated = Environment.isExternalStorageEmulated(fileExternalContentFiles);
            isRemovable = Environment.isExternalStorageRemovable(fileExternalContentFiles);
        }

        Log.d(TAG,state);
        Log.d(TAG,pathExternalStorageState);
        Log.d(TAG,"Emulated:" + isEmulated);
        Log.d(TAG,"Removable:" + isRemovable);

        String separator = File.separator;

        // mkdir creates a single level and needs its parent, so the top folder comes first, then
        // themes and assets, then the asset subfolders. Folders that already exist are skipped on
        // later runs.
        File sdCwCard = new File(fileExternalContentFiles ,"CryptoWake");
        if (!sdCwCard.exists()) {
            boolean res = sdCwCard.mkdir();
            Log.d(TAG,sdCwCard.getPath() + " result:" + res);
        }

        File themesCard = new File(fileExternalContentFiles + separator + "CryptoWake" ,"themes");
        File assetsCard = new File(fileExternalContentFiles + separator + "CryptoWake" ,"assets");

        if (!themesCard.exists()) {
            boolean res = themesCard.mkdir();
            Log.d(TAG,themesCard.getPath() + " result:" + res);
        } else {
            Log.d(TAG,themesCard.getPath() + " Exist! ");
        }

        if (!assetsCard.exists()) {
            boolean res = assetsCard.mkdir();
            Log.d(TAG,assetsCard.getPath() + " result:" + res);
        } else {
            Log.d(TAG,assetsCard.getPath() + " Exist!");
        }

        File fontsCard = new File(fileExternalContentFiles + separator + "CryptoWake" + separator + "assets" ,"fonts");
        File imagesCard = new File(fileExternalContentFiles + separator + "CryptoWake" + separator + "assets" ,"images");
        File iconsCard = new File(fileExternalContentFiles + separator + "CryptoWake" + separator + "assets" , "icons");
        File clockCard = new File(fileExternalContentFiles + separator + "CryptoWake" + separator + "assets" ,"clocks");

        // The results of these four mkdir calls are ignored and do not affect the return value.
        if (!fontsCard.exists()) {
            fontsCard.mkdir();
        }

        if (!imagesCard.exists()) {
            imagesCard.mkdir();
        }

        if (!iconsCard.exists()) {
            iconsCard.mkdir();
        }

        if (!clockCard.exists()) {
            clockCard.mkdir();
        }




        Log.d(TAG,"--- Creating Private Folders ---");
        ContextWrapper contextWrapper = new ContextWrapper(context);
        // getDir returns the private theme_cache directory and creates it if needed.
        // cleanDirectory deletes its contents but keeps the directory.
        File directory = contextWrapper.getDir("theme_cache", Context.MODE_PRIVATE);
        try {
            FileUtils.cleanDirectory(directory);
            // The result depends only on clearing the cache, not on whether any external folder
            // was created.
            done = true;
        } catch (IOException e) {
            e.printStackTrace();
        }


        Log.d(TAG,"--------------------------");
        return done;
    }

    /**
     * Maps the primary external storage state to a label: mounted gives "READ/WRITE", mounted
     * read-only gives "READ", and every other state gives "NONE".
     */
    public String getStorageState() {

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            return "READ/WRITE";
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            return "READ";
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            return "NONE";
        }

    }



}
