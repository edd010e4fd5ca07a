/*
 * Shows a grid of styles for one category, picked by the TYPE extra, and saves the user's choice.
 * onCreate sets the column count for that category, fills the grid with a StyleGridAdapter and
 * routes each tap to onStyleItemClicked. That method writes the choice to default preferences and,
 * for some categories, to static fields in SettingsStore too. Most categories then close the
 * screen. For free-version users, entries whose label contains " PRO" open the purchase list
 * instead, and themes go through an unlock or options dialog.
 */
package ir.sellario.cryptowake2.main;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.dialog.ThemeOptionsDialog;
import app.dialog.ThemeUnlockDialog;
import app.settings.SettingsStore;
import app.settings.SettingsStore2;
import app.style.StyleGridAdapter;
import app.wallet.DnaManager;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;

public class Styles_Activity extends Activity implements ThemeOptionsDialog.ThemeOptionsListener {

    // Inits
    private Activity activity;
    private SettingsStore2 settingsHelper;
    private DnaManager cacheHelper;
    private Resources resources;
    private int columns;


    /**
     * Opens the purchase list with THEMES_PACK preselected; free users land here when they tap a
     * PRO entry.
     */
    private void openPurchaseList() {

        Intent buyIntent;
        buyIntent = new Intent(activity, PurchaseListActivity.class);
        buyIntent.putExtra("SELECTED", "THEMES_PACK");
        startActivity(buyIntent);
    }

    /**
     * Both save helpers use commit, which writes synchronously to the default preferences before
     * the screen can close.
     */
    private void saveIntPref(String key, int value) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Styles_Activity.this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private void saveStringPref(String key, String value) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Styles_Activity.this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static void scrollToTop(GridView gridView) {

        // scroll to start
        gridView.smoothScrollToPosition(0);
    }

    /**
     * The grid position is used as an index into resource arrays, so every array read here must
     * list items in the same order as the adapter shows them.
     */
    private void onStyleItemClicked(final String usage,AdapterView parent, View v, int position, long id) {

        Log.d("SELECTED:", parent.getItemAtPosition(position).toString() + " Position:" + position + " Usage:" + usage);

        switch (usage) {

            // Notification and dashboard choices are saved but do not finish the activity, so the
            // grid stays open.
            case "NOTIFICATION":

                // Save to preference
                SettingsStore.notificationsStyle = position;
                saveIntPref("Notifications_Style", position);
                break;

            case "DASHBOARD":

                // Save to preference
                saveIntPref("Dashboard_Style", position);
                break;

            case "WEATHER":



                // Save to preference
                SettingsStore.weatherStyle = position;
                saveIntPref("Weather_Style", position);

                // Back to Parent Activity
                finish();
                break;

            case "BATTERY":



                // Save to preference
                SettingsStore.batteryStyle = position;
                saveIntPref("Battery_Style", position);

                // Back to Parent Activity
                finish();
                break;

            // Clocks are saved by name rather than position, looked up from style_clocks_name at
            // the tapped index.
            case "CLOCKS":

                // Get Clock names to find out correct form name
                String[] clockNames = getResources().getStringArray(R.array.style_clocks_name);
                String clockName = clockNames[position];

                // Pro style check
                if (SettingsStore.isFreeVersion) {

                    // Example: a free user taps an entry whose text contains " PRO", so the
                    // purchase list opens and nothing is saved.
                    String[] clockTexts = resources.getStringArray(R.array.style_clocks_texts);
                    String clockText = clockTexts[position];

                    // Style is pro?
                    if (clockText.contains(" PRO")) {

                        openPurchaseList();
                        return;
                    }
                }

                // Save to preference
                saveStringPref("Clock_Style_Name", clockName);

                // Back to Parent Activity
                finish();
                break;

            case "MEDIA":


                // Save to preference
                SettingsStore.mediaStyle = position;
                saveIntPref("Media_Style", position);

                // Back to Parent Activity
                finish();
                break;

            case "THEMES":

                // Pro style check
                if (SettingsStore.isFreeVersion) {

                    String[] themeTexts = resources.getStringArray(R.array.style_themes_texts);
                    String themeText = themeTexts[position];

                    // Style is pro?
                    if (themeText.contains(" PRO")) {

                        openPurchaseList();
                        return;
                    }
                }

                // Save to preference
                saveIntPref("Themes_Style", position);

                // If Theme Name
                String[] themeNames = resources.getStringArray(R.array.style_themes_files);
                // Each theme has a lock string; P, FF and D flags are tested with contains, so
                // "FF" also counts as containing no P or D only if those letters are absent.
                String[] themeLocalization = resources.getStringArray(R.array.style_themes_lock_stat);
                String[] themeTitles = resources.getStringArray(R.array.style_themes_texts);
                String themeName = themeNames[position];
                String themeLock = themeLocalization[position];
                String themeTitle = themeTitles[position];

                boolean hasPro = themeLock.contains("P");
                boolean hasForever = themeLock.contains("FF");
                boolean hasDna = themeLock.contains("D");
                // The price is the two characters at index 2 and 3; for example a lock string
                // "PD15" gives hasDna true and dnaPrice 15. Strings with D need at least four
                // characters there, or substring or parseInt throws.
                int dnaPrice = hasDna ? Integer.parseInt(themeLock.substring(2, 4)) : 0;

                // IS pro passed off?
                if (SettingsStore.isFreeVersion && !hasForever)
                {
                    // Open Dna Dialog
                    ThemeUnlockDialog dialogFragment = ThemeUnlockDialog.newInstance("Styles_Activity", usage, themeName, themeTitle, hasDna, dnaPrice, false);
                    // Reached by free users when the lock string lacks FF; everyone else gets the
                    // options dialog. Both dialogs are shown under the tag "dialog".
                    dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog2);
                    dialogFragment.show(activity.getFragmentManager(), "dialog");
                }
                else
                {
                    // Open Options Dialog
                    ThemeOptionsDialog dialogFragment = ThemeOptionsDialog.newInstance(usage, themeName, themeTitle, false);
                    dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog2);
                    dialogFragment.show(activity.getFragmentManager(), "dialog");
                }
                break;

            case "BACKGROUNDS":

                @SuppressWarnings("ConstantConditions") String[] backNames = resources.getStringArray(R.array.style_backgrounds_names);
                // The drawable array is indexed by the same position as the background names.
                TypedArray bgDrawables = getResources().obtainTypedArray(R.array.style_backgrounds_drawables_back);

                // Pro style check
                if (SettingsStore.isFreeVersion) {

                    String backName = backNames[position];

                    // Style is pro?
                    if (backName.contains(" PRO")) {

                        openPurchaseList();
                        return;
                    }
                }

                // Save to preference
                SettingsStore.backgroundDefault = backNames[position];
                saveStringPref("Background_Default", SettingsStore.backgroundDefault);

                // Get drawable id
                int drawId = bgDrawables.getResourceId(position,-1);
                // Recycled right after the single read, since the TypedArray is not used again.
                bgDrawables.recycle();

                // Change default background
                Intent intent = new Intent(activity, Select_Background_Image.class);
                intent.putExtra("INTERNAL_JOB", "DEFAULT_SELECTOR");
                intent.putExtra("DRAWABLE_NAME", drawId);
                intent.putExtra("OPEN_SETTINGS", "NO");
                startActivity(intent);

                // Back to Parent Activity
                finish();
                break;

            case "UNLOCKZONE":



                // Pro style check
                if (SettingsStore.isFreeVersion) {

                    String[] unlockTexts = resources.getStringArray(R.array.style_unlockzone_texts);
                    String unlockText = unlockTexts[position];

                    // Style is pro?
                    if (unlockText.contains(" PRO")) {

                        openPurchaseList();
                        return;
                    }
                }

                // Save to preference
                SettingsStore.unlockZoneStyle = position;
                saveIntPref("UnlockZone_Style", position);

                // Back to Parent Activity
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set context
        activity = this;

        // Get Activity Properties
        setContentView(R.layout.styles_activity);

        // Load preferences first
        SettingsStore.loadPrefs(activity);

        // Get resources
        resources = activity.getResources();

        // Inits
        settingsHelper = new SettingsStore2(activity);
        cacheHelper = new DnaManager(activity);

        // Find the grid
        GridView gridView = (GridView)findViewById(R.id.gridview);

        // Get intent
        Intent intent = getIntent();
        final String usage = intent.getStringExtra("TYPE");

        // Columns per category: four for unlock zone, three for battery and clocks, two for
        // themes, media and backgrounds, one for notification, dashboard and weather.
        switch (usage) {

            case "UNLOCKZONE":
                columns = 4;
                break;

            case "BATTERY":
            case "CLOCKS":
                columns = 3;
                break;

            case "THEMES":
            case "MEDIA":
            case "BACKGROUNDS":
                columns = 2;
                break;

            case "NOTIFICATION":
            case "DASHBOARD":
            case "WEATHER":
                columns = 1;
                break;

            default:
                break;
        }

        // Create the grid adapter
        StyleGridAdapter adapter = new StyleGridAdapter(this, usage);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(columns);

        // Delay to scroll to top
        Handler h = new Handler();
        // The scroll to the top waits 300 ms so it runs after the grid has been laid out with the
        // new adapter.
        h.postDelayed(() -> scrollToTop(gridView), 300);

        // set item click listener
        gridView.setOnItemClickListener((parent, v, position, id) -> onStyleItemClicked(usage,parent, v, position, id));
    }
}
