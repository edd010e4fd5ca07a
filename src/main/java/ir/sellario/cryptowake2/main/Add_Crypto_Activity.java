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
import app.feeds.KlineIndicatorSettings;
import app.settings.SettingsStore;
import app.font.AppUtils;
import app.font.BrightnessDialog;
import app.font.FontLoader;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;
import ir.sellario.cryptowake2.views.CustomCryptoAddView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity Class to modify & add new active crypto feeds to the existing list
 */

public class Add_Crypto_Activity
        extends AppCompatActivity
        implements
        View.OnClickListener,
        BrightnessDialog.BrightnessDialogListener,
        GetListDialog.GetListDialogListener,
        View.OnLongClickListener {

    // Array list to hold all the views for adding or modification
    private ArrayList<CustomCryptoAddView> rows;

    // Views of Activity
    private ImageButton addButton, removeButton, intervalButton;
    private Button cancelButton, saveButton;
    private LinearLayout viewsFrame, purchaseOverlay;
    private TextView purchaseText, purchaseSite;
    private Button purchaseButton;

    // Initialize a list of names and json to later decide wether a site is updated or not
    private final ArrayList<String> siteNames = new ArrayList<>();
    private Gson json = new Gson();

    // Activity variables
    private Activity host;
    private GetListDialog dialog;
    private String[] siteEntries;

    // Initialize preferences variables
    private SharedPreferences prefs;
    /**
     * prefsEditor writes the feed list to the default preferences; tempEditor writes the
     * update-state map to the "Temporary" file.
     */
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

        // Initialize preferences variables
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        tempEditor = getSharedPreferences("Temporary", Context.MODE_PRIVATE).edit();

        // Fill a list from siteEntries
        for (String site : getResources().getStringArray(R.array.site_crypto_list_entries)) {
            siteNames.add(site);
        }
        // The site names are copied into an array because the update dialog takes a String array.
        siteEntries = new String[siteNames.size()];
        siteEntries = siteNames.toArray(siteEntries);

        // Set host activity
        host = this;

        // Load global preferences
        SettingsStore.loadPrefs(this);

        // Initialize Views
        viewsFrame = (LinearLayout) findViewById(R.id.views_frame);
        rows = new ArrayList<>();
        addButton = (ImageButton) findViewById(R.id.btn_add);
        removeButton = (ImageButton) findViewById(R.id.btn_remove);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        saveButton = (Button) findViewById(R.id.btn_save);
        intervalButton = (ImageButton) findViewById(R.id.btn_interval);

        // Set views listeners
        addButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        intervalButton.setOnClickListener(this);
        intervalButton.setOnLongClickListener(this);

        // Check for purchase
        purchaseOverlay = (LinearLayout) findViewById(R.id.purchase_overlay);
        // When locked, the download check is skipped entirely. Rows are still built in onResume,
        // capped at two.
        if (SettingsStore.cryptoPackLocked) {

            // Bind views
            purchaseText = (TextView) findViewById(R.id.purchase_text);
            purchaseSite = (TextView) findViewById(R.id.purchase_site);
            purchaseButton = (Button) findViewById(R.id.purchase_button);

            // Set activity visibility
            purchaseOverlay.setVisibility(View.VISIBLE);

            // Make a list of available feeds if not purchased
            String purchaseSiteList;
            StringBuilder stringBuilder = new StringBuilder("Currently supported");
            for (String name : getResources().getStringArray(R.array.site_crypto_list_entries)) {
                // Entries containing "None" are left out of the supported list shown on the
                // overlay.
                if (!name.contains("None")) {
                    stringBuilder.append("\n").append(name);
                }
            }
            purchaseSiteList = stringBuilder.toString();

            // Set texts
            purchaseText.setText("Subscribe to CRYPTO-PACK to modify and unlock more fields");
            purchaseSite.setText(purchaseSiteList);

            // Load fonts
            FontLoader loader = new FontLoader();
            Typeface thick = loader.loadTypeface(host, getString(R.string.Font_Main_Thick));
            Typeface thin = loader.loadTypeface(host, getString(R.string.Font_Main_Thin));

            // Set font faces
            purchaseText.setTypeface(thick);
            purchaseSite.setTypeface(thin);

            // Set items click listeners
            purchaseButton.setOnClickListener(item -> {

                // Launch purchase activity
                Intent intent = new Intent(host, PurchaseListActivity.class);
                intent.putExtra("SELECTED", "CRYPTO_PACK");
                startActivity(intent);
            });

        } else {

            // Hide purchase activity if already purchased
            purchaseOverlay.setVisibility(View.GONE);

            // Download list of feeds if needed
            boolean needsUpdate = false;
            for (String current : siteNames) {
                // A site is fresh while its last update time plus siteUpdateValidity is at or
                // after now. For example, a time T stays fresh until T + validity. A missing time
                // counts as stale.
                if (SettingsStore.feedsSiteLastUpdate.get(current + "_CRYPTO") != null
                        && SettingsStore.feedsSiteLastUpdate.get(current + "_CRYPTO") + SettingsStore.siteUpdateValidity >= System.currentTimeMillis()) {
                    Gson helper = new Gson();
                    // The whole feedsSiteUpdated map is rewritten, because keys carry a "_CRYPTO"
                    // suffix and the map also holds other kinds.
                    SettingsStore.feedsSiteUpdated.put(current + "_CRYPTO", true);
                    tempEditor.putString("Map_Feeds_Site_Updated", helper.toJson(SettingsStore.feedsSiteUpdated)).apply();
                } else {
                    // One stale site is enough to open the dialog, and the dialog then gets every
                    // site entry.
                    needsUpdate = true;
                }
            }

            // Download the feeds list if needed
            if (needsUpdate) showDialog(siteEntries);
            else onFinished("NOT_NEEDED");

        }
    }

    @Override
    protected void onResume() {
        // This runs after onCreate and on every return, for example from the purchase screen. Rows
        // are rebuilt from saved preferences, so unsaved edits on screen are dropped.
        super.onResume();

        // Make Sure all rows are ok
        reloadRows();
    }

    @Override
    public void onClick(View view) {
        // Only add and remove fall through to updateButtons; every other case returns first.
        switch (view.getId()) {

            // Save changes into list and exit activity
            case R.id.btn_save:
                // Mark crypto settings as changed
                SettingsStore.cryptoSettingsChanged = true;
                SettingsStore.cryptoFeedsChanged = true;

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
                CustomCryptoAddView temp = rows.get(rows.size() - 1);
                rows.remove(rows.size() - 1);
                viewsFrame.removeView(temp);

                // Save objects
                saveFeeds();
                break;

            // Set refresh rate
            case R.id.btn_interval:
                SharedPreferences dailyPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(host);
                // The defaults are 120 seconds with auto-refresh on.
                int delay = dailyPrefs.getInt("Crypto_Refresh_Delay", 120);
                boolean isAutoRefresh = dailyPrefs.getBoolean("Crypto_Auto_Refresh", true);

                // Collect exchange names used in crypto feeds
                ArrayList<String> exchanges = new ArrayList<>();
                // Exchanges are read from SettingsStore.cryptoFeeds as loaded by loadPrefs, not
                // from the rows on screen.
                for (KlineIndicatorSettings d : SettingsStore.cryptoFeeds) {
                    exchanges.add(d.getSource());
                }

                // Choose the lowest allowed delay
                int lowest;
                // With a personal key for every exchange the floor is 10. Otherwise it is 40, and
                // a saved 20 is raised to 40 for display.
                if (AppUtils.hasPersonalKeyForAll(exchanges)) {
                    lowest = 10;
                } else {
                    lowest = 40;
                    if (delay < lowest) {
                        delay = lowest;
                    }
                }

                // The auto-refresh flag is passed inverted; onBrightnessSaved inverts it back, so
                // both sides must change together.
                BrightnessDialog.newInstance(lowest, 360, 10, 120, delay, !isAutoRefresh, "", "Sec", true)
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
                showDialog(siteEntries);
                break;
        }

        // The long press is consumed, so no regular click (the interval dialog) follows it.
        return true;
    }

    @Override
    public void onBrightnessSaved(int delay, boolean isAutoRefresh) {

        // Update refresh rate delay
        SharedPreferences.Editor daily = androidx.preference.PreferenceManager.getDefaultSharedPreferences(host).edit();
        daily.putInt("Crypto_Refresh_Delay", delay);
        // The flag is inverted again to undo the inversion made when opening the dialog.
        daily.putBoolean("Crypto_Auto_Refresh", !isAutoRefresh).apply();
        SettingsStore.cryptoSettingsChanged = true;
    }

    @Override
    public void onFinished(String selected) {
        // Only CANCELED, LOADED and NOT_NEEDED are handled; any other result is ignored.
        switch (selected) {
            case "CANCELED":
                dialog.dismiss();
                finish();
                break;

            case "LOADED":
            case "NOT_NEEDED":
                // Check if we finished load/update
                boolean finished = true;
                // Rows are loaded only when every site is marked updated; a null entry counts as
                // not updated.
                for (String name : siteNames) {
                    if (SettingsStore.feedsSiteUpdated.get(name + "_CRYPTO") == null
                            || !SettingsStore.feedsSiteUpdated.get(name + "_CRYPTO")) {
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
        // When locked, a third row is refused and the purchase screen is opened instead.
        if (SettingsStore.cryptoPackLocked && rows.size() >= 2) {
            // Launch purchase activity
            Intent intent = new Intent(host, PurchaseListActivity.class);
            intent.putExtra("SELECTED", "CRYPTO_PACK");
            startActivity(intent);
        } else {
            CustomCryptoAddView temp = new CustomCryptoAddView(host);
            temp.setSymbol_From_Text("");
            temp.setSymbol_To_Text("");
            // These defaults must match entries in the row's spinners.
            temp.setSpinner_Digits_Value("(Auto) 3-Significant");
            temp.setSpinner_Exchange_Value("Binance.com");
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
        // The index must be below the size of the stored list. The JSON is parsed again on each
        // call.
        CustomCryptoAddView temp = new CustomCryptoAddView(this);

        // Load the json content
        String json_list = prefs.getString("List_Object_Feeds_Crypto", null);
        // With no stored list, an empty row is still added.
        if (json_list != null) {
            List<KlineIndicatorSettings> feeds = this.json.fromJson(json_list, new TypeToken<List<KlineIndicatorSettings>>() {
            }.getType());

            // Add values to the fields
            KlineIndicatorSettings o = feeds.get(index);
            temp.setSymbol_From_Text(o.getBase());
            temp.setSymbol_To_Text(o.getQuote());
            temp.setSpinner_Digits_Value(o.getDigitMode());
            temp.setSpinner_Exchange_Value(o.getSource());
            temp.setSpinner_Interval_Value(o.getInterval());
            temp.setSpinner_Type_Value(o.getKind());
            temp.setChk_Chart_Value(o.isCustom());
            temp.setChk_Alarm_Value(o.isAlarm());
            temp.setAlarm_Max_Value(o.getAlarmMax());
            temp.setAlarm_Min_Value(o.getAlarmMin());
        }

        // Add loaded view to the Frame
        viewsFrame.addView(temp);
        rows.add(temp);

        // Disable features if not purchased
        if (SettingsStore.cryptoPackLocked) {
            temp.disableAddFrame();
        }
    }

    /**
     * Saves views back to the preference
     */
    private void saveFeeds() {
        List<KlineIndicatorSettings> list = new ArrayList<>();
        int index = 0;
        for (CustomCryptoAddView row : rows) {
            KlineIndicatorSettings dummy = new KlineIndicatorSettings();
            // Rows failing the symbol check are dropped, and index counts only the kept rows. For
            // example, valid, invalid, valid become indices 0 and 1.
            if (row.getSymbols_Correct()) {
                dummy.setDecimals(index);
                dummy.setEnabled(true);
                dummy.setBase(row.getSymbol_From_Text());
                dummy.setQuote(row.getSymbol_To_Text());
                dummy.setCustom(row.getChk_Chart_Value());
                dummy.setDigitMode(row.getSpinner_Digits_Text());
                dummy.setSource(row.getSpinner_Exchange_Text());
                dummy.setInterval(row.getSpinner_Interval_Text());
                dummy.setKind(row.getSpinner_Type_Text());
                dummy.setAlarm(row.getChk_Alarm_Value());
                dummy.setAlarmMax(row.getAlarm_Max_Value());
                dummy.setAlarmMin(row.getAlarm_Min_Value());

                list.add(dummy);
                index++;
            }
        }

        // Commit changes
        String json_list = json.toJson(list);
        prefsEditor.putString("List_Object_Feeds_Crypto", json_list);
        // apply writes asynchronously; the activity may finish right after this.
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
        String json_list = prefs.getString("List_Object_Feeds_Crypto", null);
        if (json_list != null) {
            List<KlineIndicatorSettings> feeds = this.json.fromJson(json_list, new TypeToken<List<KlineIndicatorSettings>>() {
            }.getType());

            // Load each individual view
            int index = 0;
            for (KlineIndicatorSettings item : feeds) {
                // When locked, loading stops at two rows. Since index grows only on a load, these
                // are the first two stored entries.
                if (!SettingsStore.cryptoPackLocked || rows.size() < 2) {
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
    private void showDialog(String[] list) {

        // Create a dialog
        dialog = GetListDialog.newInstance(list, "CRYPTO");

        // Configure dialog parameters
        dialog.setCancelable(false);
        // The dialog cannot be closed by back or outside touch, only through its own result.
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
