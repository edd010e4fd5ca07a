/*
 * Lets the user edit a list of stock entries, stored as one Gson JSON array under
 * List_Object_Feeds_Stock in the default preferences and turned into one CustomStockAddView per
 * entry and back. The list is rebuilt on every resume, and also by onFinished when every site from
 * site_stock_list_entries is marked updated in SettingsStore.feedsSiteUpdated. onCreate marks
 * still-fresh sites itself and opens a non-cancelable GetListDialog when any site is stale; the
 * dialog reports back through onFinished. When SettingsStore.stockPackLocked is set, at most two
 * entries are shown, their wallet frame is disabled and a purchase overlay appears. The interval
 * button edits a refresh delay whose lower bound depends on the stored feed sources.
 */
package ir.sellario.cryptowake2.main;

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

import app.dialog.GetListDialog;
import app.feeds.RatesSettings;
import app.font.AppUtils;
import app.font.BrightnessDialog;
import app.font.FontLoader;
import app.settings.SettingsStore;

import com.google.gson.Gson;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;
import ir.sellario.cryptowake2.views.CustomStockAddView;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;

public class Add_Stock_Activity extends androidx.appcompat.app.AppCompatActivity implements
        View.OnClickListener, BrightnessDialog.BrightnessDialogListener,
        GetListDialog.GetListDialogListener, View.OnLongClickListener {

    private LinearLayout purchaseOverlay;
    private Button purchaseButton;
    private TextView purchaseText, purchaseSiteText;
    private LinearLayout viewsFrame;
    /**
     * Kept in the same order as the children of viewsFrame. The remove handler takes the last
     * element of both.
     */
    private ArrayList<CustomStockAddView> feedViews;
    private Activity context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private SharedPreferences.Editor tempEditor;
    /**
     * Stays null until showSymbolDialog first runs, and reloadFeeds schedules a refresh only once
     * it is set.
     */
    private GetListDialog symbolDialog;
    /**
     * An array copy of siteNames, built once in onCreate and passed to every GetListDialog.
     */
    private String[] symbols;
    private ArrayList<String> siteNames = new ArrayList<>();
    private Gson jsonHelper = new Gson();
    private ImageButton addButton, removeButton, intervalButton;
    private Button cancelButton, saveButton;

    /**
     * Remove is hidden while the list is empty, so the remove handler never indexes an empty list.
     * Add is hidden once more than ten views exist, allowing at most eleven.
     */
    private void updateButtons() {
        // Remove Button
        if (feedViews.size() < 1) {
            removeButton.setVisibility(View.GONE);
        } else {
            removeButton.setVisibility(View.VISIBLE);
        }
        // Add Button
        if (feedViews.size() > 10) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
    }

    private void reloadFeeds() {
        // Clearing first avoids duplicates, since this runs on every resume and again from
        // onFinished. Edits that were not saved are replaced by the stored values.
        viewsFrame.removeAllViews();
        feedViews.clear();
        String jsonMarketFeeds = prefs.getString("List_Object_Feeds_Stock", null);
        if (jsonMarketFeeds != null) {
            List<RatesSettings> arrayMarketFeeds = jsonHelper.fromJson(jsonMarketFeeds,
                    new TypeToken<List<RatesSettings>>() {
                    }.getType());
            int counter = 0;
            for (RatesSettings obj : arrayMarketFeeds) {
                // When locked, only the first two stored entries get views. A stored list of five
                // shows two, and a save then writes back only those two.
                if (!SettingsStore.stockPackLocked || feedViews.size() < 2) {
                    loadFeed(counter);
                }
                counter++;
            }
        }
        updateButtons();
        saveButton.setVisibility(View.VISIBLE);
        // Reload Dialog
        if (symbolDialog != null) {
            // The dialog refresh is posted 600 ms later on a Handler bound to the calling thread's
            // looper rather than run at once. The null check here, and the fact that the field is
            // never set back to null, keep refreshSymbolDialog from seeing null.
            new Handler().postDelayed(() -> refreshSymbolDialog(), 600);
        }
    }

    /**
     * Only views whose updateSymbolStatus() returns true are stored, and the others are dropped
     * with no message. The currency is always written as USD, and the stored array is replaced as
     * a whole.
     */
    private void saveFeeds() {
        // Save new feeds...
        List<RatesSettings> arrayHistoryFeeds = new ArrayList<>();
        int counter = 0;
        for (CustomStockAddView feedView : feedViews) {
            RatesSettings historyFeed = new RatesSettings();
            if (feedView.updateSymbolStatus()) {
                // decimals is the position among saved entries only: views that are valid,
                // invalid, valid get 0 and 1.
                historyFeed.setDecimals(counter);
                historyFeed.setEnabled(true);
                historyFeed.setValue(feedView.getSymbol_From_Text());
                historyFeed.setCurrency("USD");
                historyFeed.setDigitMode(feedView.getSpinner_Digits_Text());
                historyFeed.setSource(feedView.getSpinner_Exchange_Text());
                arrayHistoryFeeds.add(historyFeed);
                counter++;
            }

        }
        String jsonHistoryFeeds = jsonHelper.toJson(arrayHistoryFeeds);
        editor.putString("List_Object_Feeds_Stock", jsonHistoryFeeds);
        editor.apply();
    }

    /**
     * Adds a blank view with default spinner values. Nothing is stored until saveFeeds runs. When
     * locked and two views already exist, it opens the purchase list with STOCK_PACK under the
     * SELECTED extra instead.
     */
    private void addFeed() {
        if (!SettingsStore.stockPackLocked || feedViews.size() < 2) {
            CustomStockAddView feedSymbol = new CustomStockAddView(context);
            feedSymbol.setSymbol_From_Text("");
            feedSymbol.setSymbol_To_Text("");
            feedSymbol.setSpinner_Digits_Value("(Auto) 3-Significant");
            feedSymbol.setSpinner_Exchange_Value("FinnHub.io");
            feedSymbol.setSpinner_Interval_Value("30m");
            feedSymbol.setSpinner_Type_Value("klines");
            viewsFrame.addView(feedSymbol);
            feedViews.add(feedSymbol);
        } else {
            Intent intent = new Intent(context, PurchaseListActivity.class);
            intent.putExtra("SELECTED", "STOCK_PACK");
            startActivity(intent);
        }
    }

    /**
     * Parses the stored JSON again and copies entry feedID into a new view, so feedID must be
     * below the stored list's size. The target text is always USD, matching the fixed currency
     * that saveFeeds writes.
     */
    private void loadFeed(int feedID) {
        CustomStockAddView feedSymbol = new CustomStockAddView(this);
        String jsonMarketFeeds = prefs.getString("List_Object_Feeds_Stock", null);
        if (jsonMarketFeeds != null) {
            List<RatesSettings> arrayMarketFeeds = jsonHelper.fromJson(jsonMarketFeeds,
                    new TypeToken<List<RatesSettings>>() {
                    }.getType());
            RatesSettings marketFeed = arrayMarketFeeds.get(feedID);
            feedSymbol.setSymbol_From_Text(marketFeed.getValue());
            feedSymbol.setSymbol_To_Text("USD");
            feedSymbol.setSpinner_Digits_Value(marketFeed.getDigitMode());
            feedSymbol.setSpinner_Exchange_Value(marketFeed.getSource());
        }
        viewsFrame.addView(feedSymbol);
        feedViews.add(feedSymbol);
        if (SettingsStore.stockPackLocked) {
            feedSymbol.disableWalletFrame();
        }
    }


    @Override
    public void onClick(View v) {
        // Add and remove break out to updateButtons at the end. The other cases return, because
        // the activity is finishing or no view changed.
        switch (v.getId()) {
            case R.id.btn_add:
                addButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                addFeed();
                break;

            case R.id.btn_remove:
                removeButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // The last view is removed and the list is saved at once, so the removal persists
                // even if cancel follows.
                CustomStockAddView view = feedViews.get(feedViews.size() - 1);
                feedViews.remove(feedViews.size() - 1);
                viewsFrame.removeView(view);
                saveFeeds();
                break;

            case R.id.btn_save:
                // The changed flag is set, the list is saved and the activity closes. The return
                // skips updateButtons.
                SettingsStore.stockFeedsChanged = true;
                saveButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                saveFeeds();
                finish();
                return;

            case R.id.btn_cancel:
                cancelButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                finish();
                return;

            case R.id.btn_interval:
                SharedPreferences sharedPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
                // When nothing is stored, the delay defaults to 20 and auto-refresh defaults to
                // on.
                int savedDelay = sharedPrefs.getInt("Stock_Refresh_Delay", 20);
                boolean autoRefresh = sharedPrefs.getBoolean("Stock_Auto_Refresh", true);
                ArrayList<String> securityName = new ArrayList<>();
                // stockFeeds may be null, which leaves the list of sources empty.
                if (SettingsStore.stockFeeds != null) for (RatesSettings obj : SettingsStore.stockFeeds) {
                    securityName.add((obj.getSource()));
                }
                int refreshDelayMinimum;
                // If hasPersonalKeyForAll returns true for the sources, the floor is
                // refreshDelayMinimum. Otherwise the floor is refreshDelayCommon and the shown
                // value is raised to it: a stored 10 with a floor of 15 opens at 15. The stored
                // delay changes only if the dialog is saved.
                if (AppUtils.hasPersonalKeyForAll(securityName)) {
                    // No limitation with personal keys
                    refreshDelayMinimum = SettingsStore.refreshDelayMinimum;
                } else {
                    // Minimum refresh delay on common API
                    refreshDelayMinimum = SettingsStore.refreshDelayCommon;
                    if (savedDelay < refreshDelayMinimum) {
                        savedDelay = refreshDelayMinimum;
                    }
                }
                // The floor becomes the dialog's first argument. Auto-refresh is passed inverted,
                // and onBrightnessSaved inverts it back.
                BrightnessDialog dialog = BrightnessDialog.newInstance(
                        refreshDelayMinimum, 120, 5,
                        20, savedDelay, !autoRefresh, "", "Min", true);
                dialog.show(getFragmentManager(), "dialog");
                return;

            default:
                return;
        }
        updateButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeds_add_activity);

        context = this;
        // siteNames keeps the resource order, and the update check and onFinished both walk it.
        String[] siteList = getResources().getStringArray(R.array.site_stock_list_entries);
        for (String site : siteList) {
            siteNames.add(site);
        }
        symbols = new String[siteNames.size()];
        symbols = siteNames.toArray(symbols);

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.editor = prefs.edit();
        // tempEditor writes the feedsSiteUpdated map to the Temporary preferences during the
        // freshness check below.
        this.tempEditor = getSharedPreferences("Temporary", Context.MODE_PRIVATE).edit();
        // Must run before the checks on stockPackLocked and feedsSiteLastUpdate below, which read the
        // loaded settings.
        SettingsStore.loadPrefs(context);

        viewsFrame = (LinearLayout) findViewById(R.id.views_frame);
        feedViews = new ArrayList<>();
        addButton = (ImageButton) findViewById(R.id.btn_add);
        removeButton = (ImageButton) findViewById(R.id.btn_remove);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        saveButton = (Button) findViewById(R.id.btn_save);
        intervalButton = (ImageButton) findViewById(R.id.btn_interval);
        addButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        intervalButton.setOnClickListener(this);
        // A long press on the interval button reopens the symbol dialog, whatever the current
        // update state.
        intervalButton.setOnLongClickListener(this);

        purchaseOverlay = (LinearLayout) findViewById(R.id.purchase_overlay);
        // The purchase views are looked up only when locked. In that case no site check runs, no
        // dialog opens, and the list comes only from onResume.
        if (SettingsStore.stockPackLocked) {
            purchaseText = (TextView) findViewById(R.id.purchase_text);
            purchaseSiteText = (TextView) findViewById(R.id.purchase_site);
            purchaseButton = (Button) findViewById(R.id.purchase_button);
            purchaseOverlay.setVisibility(View.VISIBLE);
            purchaseText.setText("Subscribe to STOCK-PACK to modify and unlock more fields");
            // The overlay text lists every site_stock_list_entries item that does not contain
            // None, each on its own line.
            StringBuilder sites = new StringBuilder("Currently supported");
            for (String item : getResources().getStringArray(R.array.site_stock_list_entries)) {
                if (!item.contains("None")) {
                    sites.append("\n").append(item);
                }
            }
            purchaseSiteText.setText(sites.toString());
            FontLoader fontLoader = new FontLoader();
            Typeface font_main_thick = fontLoader.loadTypeface(context, getString(R.string.Font_Main_Thick));
            Typeface font_main_thin = fontLoader.loadTypeface(context, getString(R.string.Font_Main_Thin));
            purchaseText.setTypeface(font_main_thick);
            purchaseSiteText.setTypeface(font_main_thin);
            purchaseButton.setOnClickListener(pv -> {
                Intent intent = new Intent(context, PurchaseListActivity.class);
                intent.putExtra("SELECTED", "STOCK_PACK");
                startActivity(intent);
            });
        } else {
            // Check to avoid reloading symbol dialog
            purchaseOverlay.setVisibility(View.GONE);
            // With a last update at 1000, a validity of 500 and a current time of 1600, 1500 <
            // 1600 makes the site stale. A site with no recorded update is also stale.
            boolean needUpdate = false;
            for (String site : siteNames) {
                // A site's data is still fresh while its last update time plus the validity period has not passed
                if ((SettingsStore.feedsSiteLastUpdate.get(site + "_STOCK") == null) || (SettingsStore.feedsSiteLastUpdate.get(site + "_STOCK") + SettingsStore.siteUpdateValidity < System.currentTimeMillis())) {
                    needUpdate = true;
                } else {
                    Gson jsonHelper = new Gson();
                    // A fresh site is marked updated, and the whole map is written as JSON on each
                    // such pass, so onFinished can count it.
                    SettingsStore.feedsSiteUpdated.put(site + "_STOCK", true);
                    tempEditor.putString("Map_Feeds_Site_Updated", jsonHelper.toJson(SettingsStore.feedsSiteUpdated)).apply();
                }
            }
            // If any site is stale, the dialog is given every site, not only the stale ones.
            // Otherwise onFinished runs at once with NOT_NEEDED; the list is then built here and
            // rebuilt by onResume, which clears first.
            if (needUpdate) {
                showSymbolDialog(symbols);
            } else {
                onFinished("NOT_NEEDED");
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.btn_interval:
                showSymbolDialog(symbols);
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Reloads no matter what the site update state is; onFinished may reload again later once
        // the dialog reports back.
        super.onResume();
        reloadFeeds();
    }

    @Override
    public void onBrightnessSaved(int themeIndex, boolean theme_light) {
        SharedPreferences sharedPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = sharedPrefs.edit();
        prefEditor.putInt("Stock_Refresh_Delay", themeIndex);
        prefEditor.putBoolean("Stock_Auto_Refresh", !theme_light);
        prefEditor.apply();
        SettingsStore.stockFeedsChanged = true;
    }

    /**
     * Each call replaces symbolDialog with a new instance. Making it non-cancelable means it can
     * only close through its own result, which arrives in onFinished.
     */
    private void showSymbolDialog(String[] sites) {
        symbolDialog = GetListDialog.newInstance(sites,"STOCK");
        symbolDialog.setCancelable(false);
        symbolDialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onFinished(String action) {
        switch (action) {
            case "LOADED":
            case "NOT_NEEDED":
                boolean feedsUpdated = true;
                for (String site : siteNames) {
                    if (SettingsStore.feedsSiteUpdated.get(site + "_STOCK") == null || !SettingsStore.feedsSiteUpdated.get(site + "_STOCK")) {
                        feedsUpdated = false;
                    }
                }
                if (feedsUpdated) {
                    reloadFeeds();
                }
                break;

            case "CANCELED":
                finish();
                break;
        }
    }

    /**
     * Called only through the delayed post in reloadFeeds, which has already checked that
     * symbolDialog is not null.
     */
    private void refreshSymbolDialog() {
        symbolDialog.refresh();
    }
}
