/*
 * Moves app settings between SharedPreferences and serialized Map objects. Maps are read from a
 * private app file, an encrypted file on external storage, a raw resource, a caller's stream, or a
 * theme zip, and their Boolean, Float, Integer, Long and String entries are written into
 * preferences. Preferences are also written back out as a whole map, plain or encrypted. Themes
 * are applied with per-category filters and derived fallback colors, or saved from the static
 * fields of SettingsStore. Every path that writes preferences ends by calling
 * SettingsStore.loadPrefs so the static fields match what was stored, and saveTheme calls it first
 * so its snapshot reflects the stored values.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.main.Permission_Activities.Calendar_Permission_Activity;
import ir.sellario.cryptowake2.main.Permission_Activities.Sensors_Permission_Activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import app.font.CryptoUtils;
import app.font.ZipUtils;
import app.font.PermissionUtils;

public class SettingsStore2 {
    /**
     * Class names that openThemeObjectStream will deserialize: the map and set types plus boxed
     * primitives and String. Number is listed because the serialized descriptor of Integer, Long
     * and the like also carries its superclass descriptor, and that descriptor passes through
     * resolveClass too. Any other class anywhere in the object graph makes readObject throw.
     */
    private static final List<String> THEME_VALUE_CLASSES = Arrays.asList(
            "java.util.HashMap",
            "java.util.LinkedHashMap",
            "java.util.HashSet",
            "java.lang.Boolean",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Float",
            "java.lang.Double",
            "java.lang.Short",
            "java.lang.Byte",
            "java.lang.Number",
            "java.lang.String");

    /**
     * The single context behind every preference lookup, resource lookup, private directory, toast
     * and activity launch in this class.
     */
    private Context context;

    /**
     * Behaves exactly like the Context constructor, since an Activity is a Context; it only stores
     * the reference.
     */
    public SettingsStore2(Activity context) {
        this.context = context;
    }

    public SettingsStore2(Context context) {
        this.context = context;
    }

    /**
     * Wraps a stream so that resolveClass checks each class descriptor against THEME_VALUE_CLASSES
     * by exact name before loading it, and throws InvalidClassException for anything else. Only
     * the zip-based theme sources RAW_SAVED and RAW_ENCRYPTED open their data through this.
     */
    private static ObjectInputStream openThemeObjectStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // The check runs once per descriptor in the stream, so a nested unlisted class
                // deep inside an otherwise valid map still rejects the whole read.
                if (!THEME_VALUE_CLASSES.contains(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unsupported class in theme data");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Linear, case-sensitive exact match of keyName against the array, used to decide whether a
     * theme key belongs to a filtered category.
     */
    private boolean arrayContains(String keyName, String[] keyNameList) {
        List<String> aList = Arrays.asList(keyNameList);
        return aList.contains(keyName);
    }


    /**
     * Copies in 1 KB chunks, creating or truncating destFile; try-with-resources closes both
     * streams even when a read or write throws, and the IOException reaches the caller. read
     * returns -1 at end of stream, which ends the loop.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {


        // Logs both paths at error level for each copy so copies can be traced in logcat.
        Log.e("COPY", sourceFile.getPath() + " --> " + destFile.getPath());

        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(destFile)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }


    /**
     * Builds both paths by plain string concatenation, so from and dstPath must already end with a
     * separator; for example from "/a/fonts/", filename "x.ttf" and dstPath "/b/fonts/" copies
     * "/a/fonts/x.ttf" to "/b/fonts/x.ttf". All failures are logged and swallowed, so callers
     * cannot tell whether the copy happened.
     */
    private void copyFileMaybeMove(String from, String filename, String dstPath, boolean move) {

        Log.e("COPY", from + " " + filename + " --> " + dstPath);

        try {
            // Creates the destination directory tree first, because FileOutputStream does not
            // create missing parent directories.
            File dir = new File(dstPath);
            if (!dir.exists())
                dir.mkdirs();

            try (InputStream in = new FileInputStream(from + filename);
                 OutputStream out = new FileOutputStream(dstPath + filename)) {

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();
            }

            // delete the original file
            if (move)
                new File(from + filename).delete();
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }


    /**
     * Builds the name the platform uses for the default preferences file, the package name plus
     * "_preferences"; for package "com.example" it gives "com.example_preferences". The "Default"
     * argument of the public methods maps to this name.
     */
    private String getPreferencesName() {
        return context.getPackageName() + "_preferences";
    }


    /**
     * Get a HashMap from different Sources (raw, data, encrypted file) then save the contents to our SharedPreferences.
     * All old settings in these preferences are cleared first.
     *
     * @param _filename - the file name
     * @param _save_as  - the HashMap Type "APP_DATA","RAW","ENCRYPTED_SETTINGS"
     * @param _shared_preferences_name - "Default" will be auto converted by the app package name inside SharedPreferences or use custom name in the same package
     * @return true on success or false on fail
     */
    public boolean fileToSharedPref(String _filename, String _save_as, String _shared_preferences_name) {

        Log.d("RWS", "File_To_SharedPref");

        //check for Default name
        if (_shared_preferences_name.equals("Default")) {
            _shared_preferences_name = getPreferencesName();
        }

        // Mode 0 is MODE_PRIVATE. The editor is only used after the map passes the size check, so
        // a failed read leaves the stored preferences untouched.
        SharedPreferences.Editor settings = context.getSharedPreferences(_shared_preferences_name, 0).edit();
        // Starts as an empty map, so an unknown _save_as value or a failed read leaves size 0 and
        // the method returns false below.
        Map hashMap_object = new HashMap();

        //read from desired source
        switch (_save_as) {

            // Reads one serialized object from the app's private "settings" directory, the same
            // directory that sharedPrefToFile's PRIVATE_DATA branch writes.
            case "APP_DATA":

                ObjectInputStream readFile_DATA = null;
                try {
                    ContextWrapper cw = new ContextWrapper(context);
                    File directory = cw.getDir("settings", Context.MODE_PRIVATE);
                    if (!directory.exists()) {
                        directory.mkdir();
                    }

                    File file = new File(directory, _filename);
                    readFile_DATA = new ObjectInputStream(new FileInputStream(file));

                    // A stored object that is not a Map throws ClassCastException, which this
                    // catch does not handle, so it propagates out of the method after the finally
                    // block closes the stream.
                    hashMap_object = (Map) readFile_DATA.readObject();
                }

                catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the stream whether reading succeeded or not; a close failure is only
                    // printed.
                    if (readFile_DATA != null) {
                        try {
                            readFile_DATA.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                break;

            // Reads from a fixed folder under the external storage root and decrypts with the same
            // fixed key and salt strings that sharedPrefToFile uses in its ENCRYPTED_SETTINGS
            // branch, so only files written there round-trip.
            case "ENCRYPTED_SETTINGS":

                File baseDir = new File(Environment.getExternalStorageDirectory() + File.separator + "CryptoWake");
                File file = new File(baseDir + File.separator + _filename);
                try {
                    // If decryption returns null, the null check below rejects it; exceptions
                    // other than the four caught here propagate to the caller.
                    hashMap_object = (Map) CryptoUtils.decryptFileToObject(file, "YOUR_ENCRYPTION_KEY", "YOUR_ENCRYPTION_SALT");
                } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
                break;

            case "RAW":

                try {
                    // getIdentifier returns 0 when no raw resource has this name, and
                    // openRawResource(0) then throws Resources.NotFoundException, which the broad
                    // catch absorbs, leaving the map empty.
                    int resource = context.getResources().getIdentifier(_filename, "raw", context.getPackageName());
                    InputStream ins = context.getResources().openRawResource(resource);
                    ObjectInputStream ois = new ObjectInputStream(ins);
                    hashMap_object = (Map) ois.readObject();
                    // Only reached after a successful read; on an exception the stream is left to
                    // be collected.
                    ois.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }


        //check array size
        if (hashMap_object == null || hashMap_object.size() < 3) { //a valid setting has at least 3 entries
            // A map with 0 to 2 entries, for example one read from a file holding only two keys,
            // is rejected here with a toast before anything is cleared.
            Toast.makeText(context, "Item not found! Please save first..", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The platform applies clear() before any puts from the same editor, whatever the call
        // order, so the result holds exactly the entries written below.
        settings.clear();

        // Keys are assumed to be Strings; a non-String key throws ClassCastException. Values of
        // any type other than the five handled, such as Double or the string sets that getAll can
        // return, are dropped without notice.
        for (Map.Entry<String, ?> entry : ((Map<String, ?>) hashMap_object).entrySet()) {
            Object v = entry.getValue();
            String key = entry.getKey();

            if (v instanceof Boolean)
                settings.putBoolean(key, (Boolean) v);
            else if (v instanceof Float)
                settings.putFloat(key, (Float) v);
            else if (v instanceof Integer)
                settings.putInt(key, (Integer) v);
            else if (v instanceof Long)
                settings.putLong(key, (Long) v);
            else if (v instanceof String)
                settings.putString(key, ((String) v));
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // loadPrefs on the next line already sees the new values.
        settings.apply();

        // Refreshes the static fields of SettingsStore from the preferences just written.
        SettingsStore.loadPrefs(context);

        return true;
    }

    /**
     * Read a HashMap from an encrypted stream
     * @param inputStream
     * @param _save_as
     * @return the read map, or an empty map if the type is unknown or reading fails
     */

    @SuppressWarnings("unchecked")
    public Map<String, ?> readMapFromStream(final InputStream inputStream, final String _save_as){
        // Only the "ENCRYPTED_MAP_OBJECT" type is read; any other value, or a failure caught
        // below, returns this empty map. Unlike the methods that write preferences, there is no
        // size check and nothing is written.
        Map hashMap_object = new HashMap();
        // If you use an encrypted file
        switch (_save_as) {
            case "ENCRYPTED_MAP_OBJECT":
                try {
                    // Uses the same fixed key and salt as the other ENCRYPTED_SETTINGS paths; a
                    // decrypted object that is not a Map throws ClassCastException to the caller.
                    hashMap_object = (Map)CryptoUtils.decryptStreamToObject(inputStream,"YOUR_ENCRYPTION_KEY","YOUR_ENCRYPTION_SALT");
                } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
                break;
        }
        return hashMap_object;
    }

    /**
     * Save HashMap from an InputStream to our SharedPreferences.
     * All old settings in these preferences are cleared first.
     *
     * @param inputStream - the input stream
     * @param _save_as    - the HashMap Type, only "ENCRYPTED_SETTINGS" is read
     * @param _shared_preferences_name - "Default" will be auto converted by the app package name inside SharedPreferences or use custom name in the same package
     * @return true on success or false on fail
     */
    public boolean streamToSharedPref(final InputStream inputStream, final String _save_as, String _shared_preferences_name) {

        Log.d("RWS", "InputStream_To_SharedPref");

        //check for Default name
        if (_shared_preferences_name.equals("Default")) {
            _shared_preferences_name = getPreferencesName();
        }

        // Same flow as fileToSharedPref, but the only source is the caller's stream, which this
        // method does not close.
        SharedPreferences.Editor settings = context.getSharedPreferences(_shared_preferences_name, 0).edit();
        Map hashMap_object = new HashMap();

        //read from desired source
        switch (_save_as) {


            // Only "ENCRYPTED_SETTINGS" fills the map; any other type leaves it empty, so the size
            // check returns false.
            case "ENCRYPTED_SETTINGS":

                try {
                    hashMap_object = (Map)CryptoUtils.decryptStreamToObject(inputStream,"YOUR_ENCRYPTION_KEY","YOUR_ENCRYPTION_SALT");
                } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
                    e.printStackTrace();
                }
                break;
        }


        //check array size
        if (hashMap_object == null || hashMap_object.size() < 3) { //a valid setting has at least 3 entries
            // Fewer than 3 entries, or a null result from decryption, leaves the stored
            // preferences unchanged.
            Toast.makeText(context, "Item not found! Please save first..", Toast.LENGTH_SHORT).show();
            return false;
        }

        // clear() takes effect before the puts below regardless of call order, so old keys missing
        // from the stream disappear.
        settings.clear();

        for (Map.Entry<String, ?> entry : ((Map<String, ?>) hashMap_object).entrySet()) {
            Object v = entry.getValue();
            String key = entry.getKey();

            // The explicit unboxing calls behave the same as the casts in fileToSharedPref;
            // unsupported value types are skipped.
            if (v instanceof Boolean)
                settings.putBoolean(key, ((Boolean) v).booleanValue());
            else if (v instanceof Float)
                settings.putFloat(key, ((Float) v).floatValue());
            else if (v instanceof Integer)
                settings.putInt(key, ((Integer) v).intValue());
            else if (v instanceof Long)
                settings.putLong(key, ((Long) v).longValue());
            else if (v instanceof String)
                settings.putString(key, ((String) v));
        }

        settings.apply();

        SettingsStore.loadPrefs(context);

        return true;
    }

    /**
     * Enables all six categories and delegates. These are exactly the six keys applyThemeFiltered
     * reads, and a flags map missing any of them makes get(...).equals throw inside its try block,
     * which ends in a false return.
     */
    public boolean applyThemeAll(String _readFrom, String theme) {
        HashMap<String, Boolean> themeFlags = new HashMap<String, Boolean>();

        themeFlags.put("Widgets", true);
        themeFlags.put("Fonts", true);
        themeFlags.put("Colors", true);
        themeFlags.put("Sizes", true);
        themeFlags.put("Anims", true);
        themeFlags.put("Misc", true);

        return applyThemeFiltered(_readFrom, theme, themeFlags);
    }

    /**
     * Apply a theme's settings to our SharedPreferences, skipping disabled categories.
     *
     * @param _readFrom - the source type "RAW","APP_DATA","RAW_SAVED","RAW_ENCRYPTED"
     * @param theme     - the theme file
     * @param themeFlags - selected filters
     * @return true on success or false on fail
     */
    public boolean applyThemeFiltered(String _readFrom, String theme, HashMap<String, Boolean> themeFlags) {


        // Set before any reading, so currentTheme and the usage counters below change even when
        // the theme later fails to load.
        SettingsStore.currentTheme = theme;

        // Runs before the loop below checks SettingsStore's calendar, notification and sensor
        // permission flags.
        PermissionUtils.updatePermissionFlags(context);

        //usage counters
        SharedPreferences prefUsageStatics = context.getSharedPreferences("Usage", 0);
        SharedPreferences.Editor indexedStatics = context.getSharedPreferences("Usage", 0).edit();

        // Derives a display name by turning every underscore into a space and removing ".cwx"
        // wherever it appears, for example "Dark_Blue.cwx" becomes "Dark Blue".
        String LastThemeName = theme.replace("_", " ").replace(".cwx", "");
        // Reads the stored count and writes count + 1, so each call adds one selection, counted
        // before the theme is known to load.
        int timesUsed = prefUsageStatics.getInt("Times_Theme_Selected", 0);
        indexedStatics.putInt("Times_Theme_Selected", timesUsed + 1).apply();
        indexedStatics.putString("Last_Theme_Selected", theme).apply();
        indexedStatics.putString("Last_Theme_Name", LastThemeName).apply();

        //read inputStream
        ObjectInputStream readFile_DATA = null;

        //read from desired source
        switch (_readFrom) {

            case "RAW":

                try {
                    // Looks up a raw resource by name; a missing name resolves to id 0,
                    // openRawResource throws, and the stream stays null.
                    int resource = context.getResources().getIdentifier(theme, "raw", context.getPackageName());
                    InputStream ins = context.getResources().openRawResource(resource);
                    readFile_DATA = new ObjectInputStream(ins);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;

            // Reads from the app's private "themes" directory, which saveTheme writes when neither
            // encrypted nor rawUnzip is set.
            case "APP_DATA":

                ContextWrapper cw = new ContextWrapper(context);
                File directory = cw.getDir("themes", Context.MODE_PRIVATE);
                if (!directory.exists()) {
                    directory.mkdir();
                }
                try {
                    File file = new File(directory, theme);
                    readFile_DATA = new ObjectInputStream(new FileInputStream(file));

                } catch (IOException e) {
                    // A missing file shows a toast here; the method still continues and returns
                    // false when readObject fails on the null stream.
                    Toast.makeText(context, "Item not found! Please save first..", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                break;


            // The theme is a zip file in a "themes" subfolder of the app's external folder; its
            // "fonts" directory is extracted into that folder's "assets" directory before the map
            // is read.
            case "RAW_SAVED":

                try {

                    File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "CryptoWake", "themes");
                    File zipFile = new File(dir, theme);
                    File cryptoWakeDir = new File(Environment.getExternalStorageDirectory(), "CryptoWake");
                    String assetsRoot = cryptoWakeDir + File.separator + "assets" + File.separator;

                    // 1. Otwarcie wpisu "fonts"
                    ZipUtils.openZipEntry(zipFile.getPath(), "fonts");

                    // 2. Rozpakowanie katalogu fonts do assets
                   ZipUtils.unzipDirectory(zipFile.getPath(), assetsRoot, "fonts");

                    // 3. Odczyt klucz-wartość z manifest.info
                    ZipUtils.readKeyValueMap(zipFile.getPath(), "manifest.info");

                    // 4. Odczyt obiektu zapisanego jako "theme.th"
                    InputStream fontsStream = ZipUtils.openEntryStream(zipFile.getPath(), "theme.th");

                    // The "theme.th" entry is read through the whitelisting stream, so a zip
                    // carrying any class outside THEME_VALUE_CLASSES fails at readObject below.
                    readFile_DATA = openThemeObjectStream(fontsStream);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Encrypted zip themes: the "enc_theme.th" entry is decrypted in memory with the same
            // fixed passphrase string that saveTheme passes to encryptBytesToFile, then read
            // through the whitelisting stream.
            case "RAW_ENCRYPTED":
                try {

                    File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "CryptoWake", "themes");
                    File zipFile = new File(dir, theme);

                    // 1. Odczyt klucza z manifest.info
                    Map manifest = ZipUtils.readKeyValueMap(zipFile.getPath(), "manifest.info");

                    String keyInZip = (String) manifest.get("Validation");

                    // 2. Odszyfruj zaszyfrowanego .th zapisanego jako obiekt Map
                    ByteArrayInputStream decryptedStream = CryptoUtils.decryptToStream(ZipUtils.openEntryStream(zipFile.getPath(), "enc_theme.th"), "Use_Validation");

                    ObjectInputStream objectInputStream = openThemeObjectStream(decryptedStream);
                    readFile_DATA = objectInputStream;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

        }


        String[] keys_inside_widgets;
        String[] keys_inside_fonts;
        String[] keys_inside_colors;
        String[] keys_inside_sizes;
        String[] keys_inside_anim;
        String[] keys_inside_misc;

        // Each string array lists the preference keys one category flag controls; a key in none of
        // the arrays is never filtered out.
        Resources res = context.getResources();

        keys_inside_widgets = res.getStringArray(R.array.keys_inside_widgets);
        keys_inside_fonts = res.getStringArray(R.array.keys_inside_fonts);
        keys_inside_colors = res.getStringArray(R.array.keys_inside_colors);
        keys_inside_sizes = res.getStringArray(R.array.keys_inside_sizes);
        keys_inside_anim = res.getStringArray(R.array.keys_inside_anims);
        keys_inside_misc = res.getStringArray(R.array.keys_inside_misc);


        try {

            //write to preferences
            SharedPreferences preferences = context.getSharedPreferences(getPreferencesName(), 0);
            // Always writes the default-named preferences. Unlike fileToSharedPref there is no
            // clear(), so keys the theme does not contain keep their current values.
            SharedPreferences.Editor settings = preferences.edit();

            // The whole theme arrives as one Map; a missing stream or a non-Map object throws here
            // and lands in the catch, before anything has been put.
            Map hashMap_object = (Map) readFile_DATA.readObject();

            // Record whether the theme carries its own hand, alarm, assistant and note colors;
            // when one is missing, a value is derived after the loop.
            boolean clockHand_color__found = false;
            boolean ampm_color__found = false;
            boolean assistant_color__found = false;

            boolean note_color__found = false;


            // Fallback sources default to 0, a fully transparent black, and to an empty font name,
            // used when the theme lacks WorldTime_Color, Battery_Color, Clock_Color or
            // WorldTime_Font.
            Integer final_clock_color = 0;
            Integer final_date_color = 0;
            Integer final_weather_color = 0;

            String final_weatherFont = "";


            // read values and put to parameter
            for (Iterator<? extends Map.Entry<String, ?>> it = ((Map<String, ?>) hashMap_object).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, ?> entry = it.next();
                Object v = entry.getValue();
                String key = entry.getKey();

                boolean skipPref = false;

                // Debug-only trace of font-related keys and their values.
                if (SettingsStore.debugLogging) {
                    if (key.contains("Font")) {
                        Log.d("THEME", "KEY: " + key + " --> VALUE: " + v.toString());
                    }
                }


//modify theme specific entries
                if (key.equals("ClockHand_Color")) {
                    clockHand_color__found = true;
                }
                if (key.equals("Clock_Color")) {
                    // A Clock_Color that is not an Integer throws ClassCastException here, which
                    // aborts the whole apply with nothing committed; the same holds for the other
                    // casts in this loop.
                    final_clock_color = (Integer) v;
                }
                if (key.equals("Alarm_Color")) {
                    ampm_color__found = true;
                }

                if (key.equals("Note_Color")) {
                    note_color__found = true;
                }
                if (key.equals("Assistant_Color")) {
                    assistant_color__found = true;
                }

                if (key.equals("WorldTime_Color")) {
                    final_date_color = (Integer) v;
                }

                if (key.equals("WorldTime_Font")) {
                    final_weatherFont = (String) v;
                }


                if (key.equals("Battery_Color")) {
                    final_weather_color = (Integer) v;
                }

                // Skip keys of disabled categories
                //Widget Specific
                if (themeFlags.get("Widgets").equals(false) && arrayContains(key, keys_inside_widgets)) {
                    skipPref = true;
                }

                //Font Specific
                if (themeFlags.get("Fonts").equals(false) && arrayContains(key, keys_inside_fonts)) {
                    skipPref = true;
                }

                //Color Specific
                if (themeFlags.get("Colors").equals(false) && arrayContains(key, keys_inside_colors)) {
                    skipPref = true;
                }

                //Size Specific
                if (themeFlags.get("Sizes").equals(false) && arrayContains(key, keys_inside_sizes)) {
                    skipPref = true;
                }

                //Anim Specific
                if (themeFlags.get("Anims").equals(false) && arrayContains(key, keys_inside_anim)) {
                    skipPref = true;
                }


                //Misc Specific
                if (themeFlags.get("Misc").equals(false) && arrayContains(key, keys_inside_misc)) {
                    skipPref = true;
                }


                // Check External Widget Settings

                if (themeFlags.get("Widgets").equals(true)) {

                    // An enabled calendar widget without permission is not written; instead the
                    // permission activity is started with ENABLE_WIDGET set, and the stored value
                    // stays as it was.
                    if (key.equals("Events_Enabled") && (Boolean) v) { //Also ask via intent

                        if (!SettingsStore.calendarPermissionGranted) {
                            // Launch the Activity
                            Intent i = new Intent(context, Calendar_Permission_Activity.class);

                            Bundle extras = new Bundle();
                            extras.putBoolean("ENABLE_WIDGET", true);
                            i.putExtras(extras);
                            context.startActivity(i);
                            skipPref = true;
                        }
                    }

                    // Notifications have no permission activity here; the user only gets a toast
                    // and the flag is not written.
                    if (key.equals("Notifications_Enabled") && (Boolean) v) {

                        if (!SettingsStore.notificationsPermissionGranted) {
                            Toast.makeText(context, "Unable to activate NOTIFICATIONS because permission is not granted", Toast.LENGTH_LONG).show();
                            skipPref = true;
                        }
                    }

                    // Same handling as Events_Enabled, using the sensors permission flag and
                    // activity.
                    if (key.equals("Pedometer_Enabled") && (Boolean) v) { //Also ask via intent
                        if (!SettingsStore.sensorsPermissionGranted) {
                            // Launch the Activity
                            Intent i = new Intent(context, Sensors_Permission_Activity.class);
                            Bundle extras = new Bundle();
                            extras.putBoolean("ENABLE_WIDGET", true);
                            i.putExtras(extras);
                            context.startActivity(i);
                            skipPref = true;
                        }
                    }

                }

                // The if has no braces and governs the whole type chain below; values of any other
                // type are dropped, as in fileToSharedPref.
                if (skipPref == false)

                    if (v instanceof Boolean)
                        settings.putBoolean(key, (Boolean) v);
                    else if (v instanceof Float)
                        settings.putFloat(key, (Float) v);
                    else if (v instanceof Integer)
                        settings.putInt(key, (Integer) v);
                    else if (v instanceof Long)
                        settings.putLong(key, (Long) v);
                    else if (v instanceof String) {

                        //Relink stickers
                        String temp_v = (String) v;
                      // Mirrors saveTheme, which stores paths relative to the external storage
                      // root. Values starting with the app folder name and a separator get the
                      // current device's root put back in front, so a theme saved on one device
                      // resolves its fonts and images on another.
                      if (temp_v.startsWith("CryptoWake" + File.separator)) {
                          v = Environment.getExternalStorageDirectory().getPath() + File.separator + v;
                      }

                        settings.putString(key, ((String) v));
                    }


            }

            // Logs the date font held before this apply, because loadPrefs has not run yet.
            Log.d("FontUtils", "Font name4: " + SettingsStore.dateFont);

            //derive clock and hand colors from the clock color when the theme has no hand color
            if (clockHand_color__found == false && themeFlags.get("Colors").equals(true)) {
                float[] hsv1 = new float[3];
                float[] hsv2 = new float[3];
                Color.colorToHSV(final_clock_color, hsv1);
                Color.colorToHSV(final_clock_color, hsv2);

                // Clock color to 90%
                hsv1[2] *= 0.90f; // value component
                // Clock hand to 130%
                hsv2[2] *= 1.30f; // value component

                settings.putInt("Clock_Color", Color.HSVToColor(hsv1));
                settings.putInt("ClockHand_Color", Color.HSVToColor(hsv2));

            }

            //fall back to the world time color and font when the theme has no alarm color
            if (ampm_color__found == false) {
                //apply colors filter
                if (themeFlags.get("Colors").equals(true)) {
                    settings.putInt("Alarm_Color", final_date_color);
                }

                //apply fonts filter
                if (themeFlags.get("Fonts").equals(true)) {
                    settings.putString("Alarm_Font", final_weatherFont);
                }
            }


            //fall back to the world time color and font when the theme has no note color
            if (note_color__found == false) {
                //apply colors filter
                if (themeFlags.get("Colors").equals(true)) {
                    settings.putInt("Note_Color", final_date_color);
                }

                //apply fonts filter
                if (themeFlags.get("Fonts").equals(true)) {
                    settings.putString("Note_Font", final_weatherFont);
                }
            }


            //fall back to the battery color
            if (assistant_color__found == false) {
                if (themeFlags.get("Colors").equals(true))
                    settings.putInt("Assistant_Color", final_weather_color);
            }


            // commit writes to disk before returning; its boolean result is not checked, and the
            // method still returns true.
            settings.commit();  // write synchronously to disk

            // Runs after commit so the static fields read the theme just written.
            SettingsStore.loadPrefs(context);  // update values in static variables

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            if (readFile_DATA != null) {
                try {
                    readFile_DATA.close();
                } catch (IOException exc) {
                    exc.printStackTrace();
                }
            }
            return false;
        }finally {
            if (readFile_DATA != null) {
                try {
                    readFile_DATA.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    // ---------------------------------------------------------------------------------------
    // Convert sharedPref to file | Convert sharedPref to stream
    // ---------------------------------------------------------------------------------------

    /**
     * Convert shared_pref to file
     *
     * @param _shared_preferences_name -Input the SharedPref name
     * @param _filename                -Input a File Name
     * @param _save_as                 -Save As "ENCRYPTED_SETTINGS","PRIVATE_DATA"
     */
    public boolean sharedPrefToFile(String _shared_preferences_name, String _filename, String _save_as) {
        // Writes the whole preference map, as returned by getAll, as a single object. Returns
        // false for an unknown _save_as value or on failure.
        Log.d("RWS", "SharedPref_To_File");

        //check for Default name
        if (_shared_preferences_name.equals("Default")) {
            _shared_preferences_name = getPreferencesName();
        }

        SharedPreferences sp = context.getSharedPreferences(_shared_preferences_name, 0);

        //save hashMap
        ObjectOutputStream tempFile = null;
        boolean success =false;

        switch (_save_as) {

            // Writes to the private "settings" directory that fileToSharedPref's APP_DATA branch
            // reads, creating or overwriting the file.
            case "PRIVATE_DATA": //save to app's private settings folder

                ContextWrapper cw = new ContextWrapper(context);
                File directory = cw.getDir("settings", Context.MODE_PRIVATE);
                if (!directory.exists()) {
                    directory.mkdir();
                }
                File file = new File(directory, _filename);

                try {
                    tempFile = new ObjectOutputStream(new FileOutputStream(file));
                    tempFile.writeObject(sp.getAll());
                    success = true;

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Flushes and closes in finally; a failure at this point clears success,
                    // because the file may be incomplete.
                    if (tempFile != null) {
                        try {
                            tempFile.flush();
                            tempFile.close();
                        } catch (IOException e) {
                            success = false;
                            e.printStackTrace();
                        }
                    }
                }
                break;

            // Encrypted output goes to the app's external folder with the fixed key and salt that
            // fileToSharedPref uses to read it back.
            case "ENCRYPTED_SETTINGS":
                File baseDir = new File(Environment.getExternalStorageDirectory() + File.separator + "CryptoWake");
                File file2 = new File(baseDir + File.separator + _filename);
                try {
                    success = CryptoUtils.encryptObjectToFile(sp.getAll(), file2, "YOUR_ENCRYPTION_KEY", "YOUR_ENCRYPTION_SALT");
                } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
                    e.printStackTrace();
                }
                break;

        }
        return success;

    }


    /**
     * Encrypts the full preference map into the caller's stream, which this method does not close.
     * Only "ENCRYPTED_SETTINGS" writes anything, so any other type returns false.
     */
    public boolean sharedPrefToStream(String _shared_preferences_name, OutputStream outputStream, String _save_as) {
        Log.d("RWS", "SharedPref_To_File");

        //check for Default name
        if (_shared_preferences_name.equals("Default")) {
            _shared_preferences_name = getPreferencesName();
        }

        SharedPreferences sp = context.getSharedPreferences(_shared_preferences_name, 0);
        boolean success = false;
        switch (_save_as) {
            case "ENCRYPTED_SETTINGS":
                try {
                    success = CryptoUtils.encryptObjectToStream(sp.getAll(), outputStream, "YOUR_ENCRYPTION_KEY", "YOUR_ENCRYPTION_SALT");
                } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
                    e.printStackTrace();
                }
                break;
        }
        return success;
    }



    public boolean saveTheme(String themeName, boolean rawUnzip, boolean encrypted) {

        // Filled from the SettingsStore static fields after loadPrefs. The keys match the names
        // applyThemeFiltered looks for, and only Boolean, Float, Integer, Long and String values
        // are written back when the theme is applied.
        Map hashMap_object = new HashMap();

        // read shared preferences
        SettingsStore.loadPrefs(context);

        //save key = current value
        hashMap_object.put("Clock_Enabled", SettingsStore.clockEnabled);
        hashMap_object.put("Clock_Anim", SettingsStore.clockAnim);
        hashMap_object.put("Clock_Always", SettingsStore.clockAlways);
        hashMap_object.put("Clock_Color", SettingsStore.clockColor);
        // A saved theme always contains ClockHand_Color, so applying it keeps the saved hand color
        // instead of deriving one from Clock_Color.
        hashMap_object.put("ClockHand_Color", SettingsStore.clockHandColor);
        hashMap_object.put("Clock_Font", SettingsStore.clockFont);
        hashMap_object.put("Clock_Size", SettingsStore.clockSize);
        hashMap_object.put("Clock_Style_Name", SettingsStore.clockStyleName);
        hashMap_object.put("AM_PM_Enabled", SettingsStore.amPmEnabled);
        hashMap_object.put("Clock_Second_Hand", SettingsStore.clockSecondHand);

        hashMap_object.put("Date_Enabled", SettingsStore.dateEnabled);
        hashMap_object.put("Date_Anim", SettingsStore.dateAnim);
        hashMap_object.put("Date_Always", SettingsStore.dateAlways);
        hashMap_object.put("Date_Color", SettingsStore.dateColor);
        hashMap_object.put("Date_Font", SettingsStore.dateFont);
        hashMap_object.put("Date_Size", SettingsStore.dateSize);
        hashMap_object.put("Date_Style", SettingsStore.dateStyle);

        hashMap_object.put("Events_Enabled", SettingsStore.eventsEnabled);

        hashMap_object.put("Alarm_Enabled", SettingsStore.alarmEnabled);
        hashMap_object.put("Alarm_Anim", SettingsStore.alarmAnim);
        hashMap_object.put("Alarm_Always", SettingsStore.alarmAlways);
        hashMap_object.put("Alarm_Color", SettingsStore.alarmColor);
        hashMap_object.put("Alarm_Font", SettingsStore.alarmFont);
        hashMap_object.put("Alarm_Size", SettingsStore.alarmSize);

        hashMap_object.put("Note_Enabled", SettingsStore.noteEnabled);
        hashMap_object.put("Note_Anim", SettingsStore.noteAnim);
        hashMap_object.put("Note_Always", SettingsStore.noteAlways);
        hashMap_object.put("Note_Color", SettingsStore.noteColor);
        hashMap_object.put("Note_Font", SettingsStore.noteFont);
        hashMap_object.put("Note_Size", SettingsStore.noteSize);

        hashMap_object.put("Battery_Enabled", SettingsStore.batteryEnabled);
        hashMap_object.put("Battery_Anim", SettingsStore.batteryAnim);
        hashMap_object.put("Battery_Always", SettingsStore.batteryAlways);
        hashMap_object.put("Battery_Icon_Enabled", SettingsStore.batteryIconEnabled);
        hashMap_object.put("Battery_Saving_Stat_Enabled", SettingsStore.batterySavingStatEnabled);
        // Battery_Color is the source of the Assistant_Color fallback when a theme lacks an
        // assistant color.
        hashMap_object.put("Battery_Color", SettingsStore.batteryColor);
        hashMap_object.put("Battery_Font", SettingsStore.batteryFont);
        hashMap_object.put("Battery_Size", SettingsStore.batterySize);
        hashMap_object.put("Battery_Style", SettingsStore.batteryStyle);
        hashMap_object.put("Battery_Dynamic_Color", SettingsStore.batteryDynamicColor);

        hashMap_object.put("Feeds_Enabled", SettingsStore.feedsEnabled);
        hashMap_object.put("Feeds_Anim", SettingsStore.feedsAnim);
        hashMap_object.put("Feeds_Always", SettingsStore.feedsAlways);
        hashMap_object.put("Feeds_Color", SettingsStore.feedsColor);
        hashMap_object.put("Feeds_Font", SettingsStore.feedsFont);
        hashMap_object.put("Feeds_Size", SettingsStore.feedsSize);
        hashMap_object.put("Feeds_Style", SettingsStore.feedsStyle);
        hashMap_object.put("Feeds_Dynamic_Color", SettingsStore.feedsDynamicColor);

        hashMap_object.put("Chart_Enabled", SettingsStore.chartEnabled);
        hashMap_object.put("Chart_Anim", SettingsStore.chartAnim);
        hashMap_object.put("Chart_Always", SettingsStore.chartAlways);
        hashMap_object.put("Chart_Color", SettingsStore.chartColor);
        hashMap_object.put("Chart_Font", SettingsStore.chartFont);
        hashMap_object.put("Chart_Size", SettingsStore.chartSize);
        hashMap_object.put("Chart_Style", SettingsStore.chartStyle);

        hashMap_object.put("Pedometer_Enabled", SettingsStore.pedometerEnabled);
        hashMap_object.put("Pedometer_Anim", SettingsStore.pedometerAnim);
        hashMap_object.put("Pedometer_Always", SettingsStore.pedometerAlways);
        hashMap_object.put("Pedometer_Color", SettingsStore.pedometerColor);
        hashMap_object.put("Pedometer_Font", SettingsStore.pedometerFont);
        hashMap_object.put("Pedometer_Size", SettingsStore.pedometerSize);
        hashMap_object.put("Pedometer_Style", SettingsStore.pedometerStyle);

        hashMap_object.put("Assistant_Enabled", SettingsStore.assistantEnabled);
        hashMap_object.put("Assistant_Anim", SettingsStore.assistantAnim);
        hashMap_object.put("Assistant_Always", SettingsStore.assistantAlways);
        hashMap_object.put("Assistant_Color", SettingsStore.assistantColor);
        hashMap_object.put("Assistant_Font", SettingsStore.assistantFont);
        hashMap_object.put("Assistant_Size", SettingsStore.assistantSize);
        hashMap_object.put("Assistant_Style", SettingsStore.assistantStyle);

        hashMap_object.put("Weather_Enabled", SettingsStore.weatherEnabled);
        hashMap_object.put("Weather_Anim", SettingsStore.weatherAnim);
        hashMap_object.put("Weather_Always", SettingsStore.weatherAlways);
        hashMap_object.put("Weather_Icon_Enabled", SettingsStore.weatherIconEnabled);
        hashMap_object.put("Weather_Color", SettingsStore.weatherColor);
        hashMap_object.put("Weather_Font", SettingsStore.weatherFont);
        hashMap_object.put("Weather_Size", SettingsStore.weatherSize);
        hashMap_object.put("Weather_Style", SettingsStore.weatherStyle);


        hashMap_object.put("WorldTime_Enabled", SettingsStore.worldTimeEnabled);
        hashMap_object.put("WorldTime_Anim", SettingsStore.worldTimeAnim);
        hashMap_object.put("WorldTime_Always", SettingsStore.worldTimeAlways);
        hashMap_object.put("World_Time_AM_PM_Enabled", SettingsStore.worldTimeAmPmEnabled);
        // WorldTime_Color and WorldTime_Font supply the Alarm and Note fallbacks when a theme
        // lacks their colors.
        hashMap_object.put("WorldTime_Color", SettingsStore.worldTimeColor);
        hashMap_object.put("WorldTime_Font", SettingsStore.worldTimeFont);
        hashMap_object.put("WorldTime_Size", SettingsStore.worldTimeSize);
        hashMap_object.put("WorldTime_Style", SettingsStore.worldTimeStyle);


        hashMap_object.put("Notifications_Enabled", SettingsStore.notificationsEnabled);
        hashMap_object.put("Notifications_Anim", SettingsStore.notificationsAnim);
        hashMap_object.put("Notifications_Always", SettingsStore.notificationsAlways);
        hashMap_object.put("Notifications_Color", SettingsStore.notificationsColor);
        hashMap_object.put("Notifications_Font", SettingsStore.notificationsFont);
        hashMap_object.put("Notifications_Size", SettingsStore.notificationsSize);
        hashMap_object.put("Notifications_Size_Icon", SettingsStore.notificationsSizeIcon);
        hashMap_object.put("Notifications_Style", SettingsStore.notificationsStyle);

        hashMap_object.put("Media_Enabled", SettingsStore.mediaEnabled);
        hashMap_object.put("Media_Anim", SettingsStore.mediaAnim);
        hashMap_object.put("Media_Always", SettingsStore.mediaAlways);
        hashMap_object.put("Media_Color", SettingsStore.mediaColor);
        hashMap_object.put("Media_Font", SettingsStore.mediaFont);
        hashMap_object.put("Media_Size", SettingsStore.mediaSize);
        hashMap_object.put("Media_Style", SettingsStore.mediaStyle);

        hashMap_object.put("UnlockZone_Enabled", SettingsStore.unlockZoneEnabled);
        hashMap_object.put("UnlockZone_Anim", SettingsStore.unlockZoneAnim);
        hashMap_object.put("UnlockZone_Always", SettingsStore.unlockZoneAlways);
        hashMap_object.put("UnlockZone_Color", SettingsStore.unlockZoneColor);
        hashMap_object.put("UnlockZone_Size", SettingsStore.unlockZoneSize);
        hashMap_object.put("UnlockZone_Style", SettingsStore.unlockZoneStyle);

        hashMap_object.put("Shortcuts_Color_Mode", SettingsStore.shortcutsColorMode);

        hashMap_object.put("Background_Enabled", SettingsStore.backgroundEnabled);
        hashMap_object.put("Background_Always", SettingsStore.backgroundAlways);
        hashMap_object.put("Background_Anim", SettingsStore.backgroundAnim);
        hashMap_object.put("Background_Tint_Color", SettingsStore.backgroundTintColor);
        hashMap_object.put("Background_Blur_Amount", SettingsStore.backgroundBlurAmount);
        hashMap_object.put("Background_Dark_Amount", SettingsStore.backgroundDarkAmount);
        hashMap_object.put("Background_Default", SettingsStore.backgroundDefault);

        hashMap_object.put("Shadows_Color", SettingsStore.shadowsColor);
        hashMap_object.put("Shadows_Distance", SettingsStore.shadowsDistance);
        hashMap_object.put("Shadows_Radius", SettingsStore.shadowsRadius);

        hashMap_object.put("Dashboard_Enabled", SettingsStore.dashboardEnabled);
        hashMap_object.put("Dashboard_Color", SettingsStore.dashboardColor);
        hashMap_object.put("Dashboard_Style", SettingsStore.dashboardStyle);

        //copy referenced font and image files to the theme cache and store relative paths

        String extDir = Environment.getExternalStorageDirectory().getPath() + File.separator;

        // put on a key that already exists does not structurally change a HashMap, so replacing
        // values during this entrySet iteration does not throw ConcurrentModificationException.
        for (Map.Entry<String, ?> entry : ((Map<String, ?>) hashMap_object).entrySet()) {
            Object v = entry.getValue();
            String key = entry.getKey();

            // Only String values under the external storage root count as file references; extDir
            // ends with a separator, so a value must be a path inside that root.
            if (v instanceof String && (((String) v).startsWith(extDir))) { //file path

                File origin_file_from_path = new File(String.valueOf(v));
                ContextWrapper cw = new ContextWrapper(context);
                File themeCacheDir = cw.getDir("theme_cache", Context.MODE_PRIVATE);
                File fontsDir;

                String CompletedOriginalPath = (String) v;
                // The file name is the text after the last "/", and removing it leaves the
                // directory with its trailing slash; for example "/sd/A/fonts/x.ttf" gives "x.ttf"
                // and "/sd/A/fonts/". That trailing slash is the form copyFileMaybeMove expects.
                String fileName = CompletedOriginalPath.substring(CompletedOriginalPath.lastIndexOf("/") + 1);
                String OriginalPathWithoutFilename = CompletedOriginalPath.replace(fileName, "");

                // Font paths are copied into the "fonts" folder of the private theme cache; the
                // source is kept because move is false.
                if (CompletedOriginalPath.contains(File.separator + "fonts" + File.separator)) {

                    fontsDir = new File(themeCacheDir, "fonts");
                    //create if doesnt exist
                    if (!fontsDir.exists()) {
                        fontsDir.mkdirs();
                    }
                    copyFileMaybeMove(OriginalPathWithoutFilename, fileName, fontsDir.getPath() + File.separator, false);
                }

                // Image paths are copied into the cache's "images" folder; a path containing both
                // a fonts and an images segment is copied twice.
                if (CompletedOriginalPath.contains(File.separator + "images" + File.separator)) {

                    fontsDir = new File(themeCacheDir, "images");
                    //create if doesnt exist
                    if (!fontsDir.exists()) {
                        fontsDir.mkdirs();
                    }

                    try {
                        copyFile(origin_file_from_path, new File(fontsDir, fileName));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Every file path is stored relative to the external root; for example
                // "/sd/A/images/bg.png" becomes "A/images/bg.png". This happens whether or not a
                // copy succeeded, and applyThemeFiltered adds the root back.
                hashMap_object.put(key, CompletedOriginalPath.replace(extDir, ""));

            }
        }

        ContextWrapper cw = new ContextWrapper(context);

        CryptoUtils.encryptWithDeviceId("THIS IS MINE", context);

        // The encrypted branch ignores rawUnzip and always writes to the theme cache under an
        // "enc_" prefix, using the same passphrase string the RAW_ENCRYPTED loader decrypts with.
        if (encrypted) {
            themeName = "enc_" +themeName;
            File themeCacheDir;
            themeCacheDir = cw.getDir("theme_cache", Context.MODE_PRIVATE);
            ByteArrayOutputStream bos = null;
            boolean success = false;
            try {
                bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(hashMap_object);
                // ObjectOutputStream buffers block data internally, so without this flush
                // toByteArray could miss the tail of the serialized map.
                oos.flush();

                File file = new File(themeCacheDir,themeName );

                success = CryptoUtils.encryptBytesToFile(bos.toByteArray(),file,"Use_Validation");
             }catch (IOException e) {
                e.printStackTrace();
                // Serialization failure returns false at once; otherwise the result of
                // encryptBytesToFile is returned.
                return false;
            }
            return success;
        } else {

            File directory;
            // rawUnzip puts the plain file in the theme cache beside the copied fonts and images;
            // otherwise it goes to the private "themes" directory that the APP_DATA source reads.
            if(rawUnzip){
                directory = cw.getDir("theme_cache", Context.MODE_PRIVATE);
            }else{
                directory = cw.getDir("themes", Context.MODE_PRIVATE);
            }

            //create if doesnt exist
            if (!directory.exists()) {
                directory.mkdir();
            }
            File file = new File(directory, themeName);

            ObjectOutputStream tempFile = null;
            boolean success = false;

            try {
                // Creates or overwrites the theme file with the serialized map.
                tempFile = new ObjectOutputStream(new FileOutputStream(file));
                tempFile.writeObject(hashMap_object);
                success = true;

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Unlike sharedPrefToFile, a failure while flushing or closing here leaves success
                // true.
                if (tempFile != null) {
                    try {
                        tempFile.flush();
                        tempFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return success;
        }
    }
}
