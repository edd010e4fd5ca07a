package ir.sellario.cryptowake2.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.dialog.GetListDialog;
import app.feeds.FourSignificantSettings;
import app.settings.SettingsStore;
import app.font.AppUtils;
import app.font.BrightnessDialog;
import app.font.FontLoader;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;
import ir.sellario.cryptowake2.views.CustomFxAddView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity Class to modify & add new active fx feeds to the existing list
 */

public class Add_Fx_Activity
        extends AppCompatActivity
        implements
        View.OnClickListener,
        BrightnessDialog.BrightnessDialogListener,
        GetListDialog.GetListDialogListener,
        View.OnLongClickListener {

    // Array list to hold all the views for adding or modification
    private ArrayList<CustomFxAddView> rows;

    // Views of Activity
    private ImageButton addButton, removeButton, intervalButton;
    private Button cancelButton, saveButton;
    private LinearLayout viewsFrame, purchaseOverlay;
    private TextView purchaseText, purchaseSite;
    private Button purchaseButton;

    // Initialize a list of names and json to later decide wether a site is updated or not
    private ArrayList<String> siteNames = new ArrayList<>();
    private Gson json = new Gson();

    // Activity variables
    private Activity hostActivity;
    private GetListDialog dialog;
    private String[] siteEntries;

    // Initialize preferences variables
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor, tempEditor;

    /**
     * The editors are created here but applied later in other methods, so the lint warning about
     * unapplied edits is suppressed.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeds_add_activity);

        // Fill site names from site Entries
        for (String site : getResources().getStringArray(R.array.site_fx_list_entries)) {
            siteNames.add(site);
        }
        hostActivity = this;
        // The site names are copied into an array because the update dialog takes a String array.
        siteEntries = new String[siteNames.size()];
        siteEntries = siteNames.toArray(siteEntries);

        // Initialize preferences variables
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        tempEditor = getSharedPreferences("Temporary", Context.MODE_PRIVATE).edit();

        // Load global preferences
        SettingsStore.loadPrefs(hostActivity);

        // Initialize Views
        viewsFrame = (LinearLayout) findViewById(R.id.views_frame);
        rows = new ArrayList<>();
        addButton = (ImageButton) findViewById(R.id.btn_add);
        removeButton = (ImageButton) findViewById(R.id.btn_remove);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        saveButton = (Button) findViewById(R.id.btn_save);
        intervalButton = (ImageButton) findViewById(R.id.btn_interval);

        // Set listeners
        addButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        intervalButton.setOnClickListener(this);
        intervalButton.setOnLongClickListener(this);

        // Check for purchase
        purchaseOverlay = (LinearLayout) findViewById(R.id.purchase_overlay);
        // When locked, the download check is skipped. Rows are still built in onResume, capped at
        // two.
        if (SettingsStore.fxPackLocked) {

            // Bind views
            purchaseText = (TextView) findViewById(R.id.purchase_text);
            purchaseSite = (TextView) findViewById(R.id.purchase_site);
            purchaseButton = (Button) findViewById(R.id.purchase_button);

            // Set activity visibility
            purchaseOverlay.setVisibility(View.VISIBLE);

            // Make a list of available feeds if not purchased
            String purchaseSiteList;
            StringBuilder stringBuilder = new StringBuilder("Currently supported");
            for (String name : getResources().getStringArray(R.array.site_fx_list_entries)) {
                // Entries containing "None" are left out of the supported list.
                if (!name.contains("None")) {
                    stringBuilder.append("\n").append(name);
                }
            }
            purchaseSiteList = stringBuilder.toString();

            // Set texts
            purchaseText.setText("Subscribe to FX-PACK to modify and unlock more fields");
            purchaseSite.setText(purchaseSiteList);

            // Load fonts
            FontLoader loader = new FontLoader();
            Typeface thick = loader.loadTypeface(hostActivity, getString(R.string.Font_Main_Thick));
            Typeface thin = loader.loadTypeface(hostActivity, getString(R.string.Font_Main_Thin));

            // Set font faces
            purchaseText.setTypeface(thick);
            purchaseSite.setTypeface(thin);

            // Set items click listeners
            purchaseButton.setOnClickListener(item -> {

                // Launch purchase activity
                Intent intent = new Intent(hostActivity, PurchaseListActivity.class);
                intent.putExtra("SELECTED", "FX_PACK");
                startActivity(intent);
            });

        } else {

            // Hide purchase activity if already purchased
            purchaseOverlay.setVisibility(View.GONE);

            // Download list of feeds if needed
            boolean needsUpdate = false;
            for (String current : siteNames) {
                // A site is fresh while its last update time plus siteUpdateValidity is at or
                // after now; a missing time counts as stale.
                if (SettingsStore.feedsSiteLastUpdate.get(current + "_FX") != null
                        && SettingsStore.feedsSiteLastUpdate.get(current + "_FX") + SettingsStore.siteUpdateValidity >= System.currentTimeMillis()) {
                    Gson helper = new Gson();
                    // Keys carry a "_FX" suffix, and the whole shared map is rewritten to the
                    // "Temporary" file.
                    SettingsStore.feedsSiteUpdated.put(current + "_FX", true);
                    tempEditor.putString("Map_Feeds_Site_Updated", helper.toJson(SettingsStore.feedsSiteUpdated)).apply();
                } else {
                    // One stale site opens the dialog for every site entry.
                    needsUpdate = true;
                }
            }

            // Download the feeds list if needed
            if (needsUpdate) showDialog(siteEntries, "FX");
            else onFinished("NOT_NEEDED");

        }
    }

    @Override
    protected void onResume() {
        // Rows are rebuilt from saved preferences on every resume, dropping unsaved edits on
        // screen.
        super.onResume();

        // Make Sure all rows are ok
        reloadRows();
    }

    @Override
    public void onClick(View view) {
        // Only add and remove fall through to updateButtons.
        switch (view.getId()) {

            // Save changes into list and exit activity
            case R.id.btn_save:

                // Mark fx settings as changed
                SettingsStore.fxSettingsChanged = true;

                saveButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                saveFeeds();
                finish();
                return;

            // Cancel activity without any action
            case R.id.btn_cancel:
                cancelButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                finish();
                return;

            // Add more views to list
            case R.id.btn_add:
                addButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                addRow();
                break;

            // Remove views from list
            case R.id.btn_remove:
                removeButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                // Remove the last view from list
                CustomFxAddView temp = rows.get(rows.size() - 1);
                rows.remove(rows.size() - 1);
                viewsFrame.removeView(temp);

                // Save objects
                saveFeeds();
                break;

            // Set refresh rate
            case R.id.btn_interval:

                SharedPreferences dailyPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(hostActivity);

                // Configure dialog parameters
                int delay = dailyPrefs.getInt("Fx_Refresh_Delay", 20);
                boolean isAutoRefresh = dailyPrefs.getBoolean("Fx_Auto_Refresh", true);

                // Collect exchange names used in fx feeds
                ArrayList<String> exchanges = new ArrayList<>();
                // Exchanges come from SettingsStore.fxFeeds as loaded by loadPrefs, not from the
                // rows on screen.
                if (SettingsStore.fxFeeds != null) for (FourSignificantSettings d : SettingsStore.fxFeeds) {
                    exchanges.add(d.getSource());
                }

                // Choose the lowest allowed delay
                int lowest;
                // Without a personal key for every exchange, the floor is fxMinDelay, and a lower
                // saved delay is raised to it for display.
                if (AppUtils.hasPersonalKeyForAll(exchanges)) {
                    lowest = SettingsStore.fxMinDelayWithKey;
                } else {
                    lowest = SettingsStore.fxMinDelay;
                    if (delay < lowest) {
                        delay = lowest;
                    }
                }

                // The auto-refresh flag is passed inverted and inverted back in onBrightnessSaved;
                // both sides must change together.
                BrightnessDialog.newInstance(lowest, 120, 10, 20, delay, !isAutoRefresh, "", "Min", true)
                        .show(getFragmentManager(), "dialog");
                return;

            default:
                return;
        }
        updateButtons();
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.btn_interval:
                // Configure dialog sites
                showDialog(siteEntries, "FX");
                break;
        }

        // The long press is consumed, so no regular click (the interval dialog) follows it.
        return true;
    }

    @Override
    public void onBrightnessSaved(int delay, boolean isAutoRefresh) {

        // Commit new preferences
        SharedPreferences.Editor daily = androidx.preference.PreferenceManager.getDefaultSharedPreferences(hostActivity).edit();
        daily.putInt("Fx_Refresh_Delay", delay);
        // The flag is inverted again to undo the inversion made when opening the dialog.
        daily.putBoolean("Fx_Auto_Refresh", !isAutoRefresh).apply();
        SettingsStore.fxSettingsChanged = true;
    }

    @Override
    public void onFinished(String selected) {
        switch (selected) {
            case "CANCELED":
                // Only finish is called here; the dialog is not dismissed first.
                finish();
                break;

            case "LOADED":
            case "NOT_NEEDED":
                // Check if we finished load/update
                boolean finished = true;
                // Rows are loaded only when every FX site is marked updated; null counts as not
                // updated.
                for (String name : siteNames) {
                    if (SettingsStore.feedsSiteUpdated.get(name + "_FX") == null
                            || !SettingsStore.feedsSiteUpdated.get(name + "_FX")) {
                        finished = false;
                    }
                }

                if (finished) {
                    reloadRows();
                }
                break;
        }
    }

    /**
     * Adds an empty view to the activity
     */
    private void addRow() {
        // When locked, a third row opens the purchase screen instead.
        if (SettingsStore.fxPackLocked && rows.size() >= 2) {
            // Launch purchase activity
            Intent intent = new Intent(hostActivity, PurchaseListActivity.class);
            intent.putExtra("SELECTED", "FX_PACK");
            startActivity(intent);
        } else {
            CustomFxAddView temp = new CustomFxAddView(hostActivity);
            temp.setSymbol_From_Text("");
            temp.setSymbol_To_Text("");
            temp.setSpinner_Digits_Value("(Auto) 3-Significant");
            // These defaults must match entries in the row's spinners.
            temp.setSpinner_Exchange_Value("ExchangeRatesAPI.io");
            temp.setSpinner_Interval_Value("30m");
            temp.setSpinner_Type_Value("klines");

            // Add new row to the frame
            viewsFrame.addView(temp);
            rows.add(temp);
        }
    }

    /**
     * Adds a resumed view to the activity
     */
    private void loadRow(int index) {
        // The index must be below the stored list size. Only pair, digit mode and source are
        // restored.
        CustomFxAddView temp = new CustomFxAddView(this);

        // Load the json content
        String json_list = prefs.getString("List_Object_Feeds_Fx", null);
        // With no stored list, an empty row is still added.
        if (json_list != null) {
            List<FourSignificantSettings> feeds = this.json.fromJson(json_list, new TypeToken<List<FourSignificantSettings>>() {
            }.getType());

            // Add values to the fields
            FourSignificantSettings o = feeds.get(index);
            temp.setSymbol_From_Text(o.getPrimary());
            temp.setSymbol_To_Text(o.getSecondary());
            temp.setSpinner_Digits_Value(o.getDigitMode());
            temp.setSpinner_Exchange_Value(o.getSource());
        }

        // Add loaded view to the Frame
        viewsFrame.addView(temp);
        rows.add(temp);

        // Disable features if not purchased
        if (SettingsStore.fxPackLocked) {
            temp.disableAddFrame();
        }
    }

    /**
     * Saves views back to the preference
     */
    private void saveFeeds() {
        List<FourSignificantSettings> list = new ArrayList<>();
        int index = 0;
        for (CustomFxAddView row : rows) {
            FourSignificantSettings dummy = new FourSignificantSettings();
            // Invalid pairs are dropped, and index counts only kept rows. For example, valid,
            // invalid, valid become indices 0 and 1.
            if (row.isPairValid()) {
                dummy.setDecimals(index);
                dummy.setEnabled(true);
                dummy.setPrimary(row.getSymbol_From_Text());
                dummy.setSecondary(row.getSymbol_To_Text());
                dummy.setDigitMode(row.getSpinner_Digits_Text());
                dummy.setSource(row.getSpinner_Exchange_Text());

                list.add(dummy);
                index++;
            }
        }

        // Commit changes
        String json_list = json.toJson(list);
        prefsEditor.putString("List_Object_Feeds_Fx", json_list);
        // apply writes asynchronously while the activity may finish right after.
        prefsEditor.apply();
    }

    /**
     * Resumed the activity from the start and load all the
     * views from user preferences
     */
    private void reloadRows() {
        // Clear current rows and start resuming
        viewsFrame.removeAllViews();
        rows.clear();

        // Load the json content
        String json_list = prefs.getString("List_Object_Feeds_Fx", null);
        if (json_list != null) {
            List<FourSignificantSettings> feeds = this.json.fromJson(json_list, new TypeToken<List<FourSignificantSettings>>() {
            }.getType());

            // Load each individual view
            int index = 0;
            for (FourSignificantSettings item : feeds) {
                // When locked, only the first two stored entries are loaded, since index grows
                // only on a load.
                if (!SettingsStore.fxPackLocked || rows.size() < 2) {
                    loadRow(index++);
                }
            }
        }

        updateButtons();

        // Loaded & Updated Completely => Dismiss dialog
        saveButton.setVisibility(View.VISIBLE);
        if (dialog != null) {

            // Dismissal waits 600 ms after the rows are shown.
            new Handler().postDelayed(this::dismissDialog, 600);
        }
    }

    /**
     * Dismisses the currently visible dialog for auto-update/load
     */
    private void dismissDialog() {
        // Close the dialog
        dialog.dismiss();
    }

    /**
     * Launches an auto-update dialog to download feeds
     */
    private void showDialog(String[] list, String kind) {

        // Create a dialog
        dialog = GetListDialog.newInstance(list, kind);

        // Configure dialog parameters
        dialog.setCancelable(false);
        // The dialog cannot be closed by back or outside touch.
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Shows or hides the add/remove buttons depending on the number of rows
     */
    private void updateButtons() {
        // Remove is hidden at zero rows, which protects the remove case.
        if (rows.size() < 1) {
            removeButton.setVisibility(View.GONE);
        } else {
            removeButton.setVisibility(View.VISIBLE);
        }

        // Add stays visible at 10 rows, so up to 11 rows can exist.
        if (rows.size() > 10) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
    }

}
