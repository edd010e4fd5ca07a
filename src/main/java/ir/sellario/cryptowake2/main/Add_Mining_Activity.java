/*
 * Lets the user edit a list of mining entries. The list is stored as one Gson JSON array under the
 * List_Object_Feeds_Mining key of the default preferences. Each onResume clears the screen and
 * rebuilds one CustomMiningAddView per stored entry. saveFeeds turns the current views back into
 * FiveSignificantSettings objects and overwrites the whole array. When
 * SettingsStore.cryptoPackLocked is set, only the first entry is shown, its inputs are disabled
 * and a purchase overlay covers the screen. The interval button edits a refresh delay and an
 * auto-refresh flag, which are kept under their own preference keys.
 */
package ir.sellario.cryptowake2.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.font.BrightnessDialog;
import app.font.FontLoader;
import app.feeds.FiveSignificantSettings;
import app.settings.SettingsStore;
import app.ui2.CustomMiningAddView;

import com.google.gson.Gson;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;

/**
 * The dialog listener interface lets BrightnessDialog hand its result back through
 * onBrightnessSaved.
 */
public class Add_Mining_Activity extends Activity implements
        View.OnClickListener, BrightnessDialog.BrightnessDialogListener {

    private Button purchaseButton;
    private LinearLayout purchaseOverlay;
    private TextView purchaseSiteText, purchaseText;
    private LinearLayout viewsFrame;
    /**
     * Holds the views in the same order as the children of viewsFrame. The remove handler takes
     * the last element of both, and saveFeeds numbers entries in this order.
     */
    private ArrayList<CustomMiningAddView> feedViews;
    private Activity context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private SharedPreferences.Editor tempEditor;
    private Gson jsonHelper = new Gson();
    private ImageButton addButton, removeButton, intervalButton;
    private Button cancelButton, saveButton;

    /**
     * The remove button is hidden while the list is empty, so the remove handler never indexes an
     * empty list. The add button is hidden once more than ten views exist: with ten views add
     * stays visible, and one more tap makes eleven and hides it.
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
        // Both the layout and the list are emptied first, because this runs on every resume and
        // would otherwise append duplicates. Edits that were not saved are replaced by the stored
        // values.
        viewsFrame.removeAllViews();
        feedViews.clear();
        String jsonMarketFeeds = prefs.getString("List_Object_Feeds_Mining", null);
        if (jsonMarketFeeds != null) {
            List<FiveSignificantSettings> arrayMarketFeeds = jsonHelper.fromJson(jsonMarketFeeds,
                    new TypeToken<List<FiveSignificantSettings>>() {
                    }.getType());
            // counter follows the position in the stored array and rises for every entry, skipped
            // or not, so loadFeed always receives the index of the matching stored entry.
            int counter = 0;
            for (FiveSignificantSettings obj : arrayMarketFeeds) {
                // When locked, only the first stored entry gets a view, because once one view
                // exists size() < 1 is false. A stored list of three shows one view, and saving
                // then writes back just that one.
                if (!SettingsStore.cryptoPackLocked || feedViews.size() < 1) {
                    loadFeed(counter);
                }
                counter++;
            }
        }
        updateButtons();
        saveButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only views whose isValid() returns true are written, and invalid ones are dropped with no
     * message. The stored array is replaced as a whole, so stored entries that had no view, such
     * as those skipped while locked, are gone after a save.
     */
    private void saveFeeds() {
        // Save new feeds...
        List<FiveSignificantSettings> arrayHistoryFeeds = new ArrayList<>();
        int counter = 0;
        for (CustomMiningAddView feedView : feedViews) {
            FiveSignificantSettings historyFeed = new FiveSignificantSettings();
            if (feedView.isValid()) {
                // The decimals field receives the position among saved entries, not among views:
                // views that are valid, invalid, valid get 0 and 1.
                historyFeed.setDecimals(counter);
                historyFeed.setEnabled(true);
                historyFeed.setPrimary(feedView.getMining_Name());
                historyFeed.setSecondary(feedView.getMining_Address());
                historyFeed.setSource(feedView.getSpinner_Pool());
                historyFeed.setTertiary(feedView.getSpinner_Symbol());
                historyFeed.setDigitMode(feedView.getSpinner_Digits());

                arrayHistoryFeeds.add(historyFeed);
                counter++;
            }
        }
        String jsonHistoryFeeds = jsonHelper.toJson(arrayHistoryFeeds);
        editor.putString("List_Object_Feeds_Mining", jsonHistoryFeeds);
        // apply updates the in-memory preferences at once and writes to disk later, so a reload
        // straight afterwards already sees the new array.
        editor.apply();
    }

    /**
     * Adds a blank view named after its future position, for example Miner_3 when two views exist.
     * Nothing is stored until saveFeeds runs. When locked and one view already exists, it opens
     * the purchase list with the same extra that openPurchase sends.
     */
    private void addFeed() {
        if (!SettingsStore.cryptoPackLocked || feedViews.size() < 1) {
            CustomMiningAddView feedSymbol = new CustomMiningAddView(context);
            feedSymbol.setMining_Name_Text("Miner_" + (feedViews.size() + 1));
            feedSymbol.setMining_Address_Text("");
            feedSymbol.setSpinner_Pools_Value("None");
            feedSymbol.setSpinner_Symbols_Value("None");
            feedSymbol.setSpinner_Digits_Value("(Auto) 5-Significant");
            viewsFrame.addView(feedSymbol);
            feedViews.add(feedSymbol);
        } else {
            Intent intent = new Intent(context, PurchaseListActivity.class);
            intent.putExtra("SELECTED", "CRYPTO_PACK");
            startActivity(intent);
        }
    }

    /**
     * Parses the stored JSON again and copies entry feedID into a new view, so feedID must be
     * below the stored list's size. If the key is absent, the view keeps its default contents.
     * Inputs are disabled only after the view is attached, and only when locked.
     */
    private void loadFeed(int feedID) {
        CustomMiningAddView feedSymbol = new CustomMiningAddView(this);
        String jsonMarketFeeds = prefs.getString("List_Object_Feeds_Mining", null);
        if (jsonMarketFeeds != null) {
            List<FiveSignificantSettings> arrayMarketFeeds = jsonHelper.fromJson(jsonMarketFeeds,
                    new TypeToken<List<FiveSignificantSettings>>() {
                    }.getType());
            FiveSignificantSettings marketFeed = arrayMarketFeeds.get(feedID);
            feedSymbol.setMining_Name_Text(marketFeed.getPrimary());
            feedSymbol.setMining_Address_Text(marketFeed.getSecondary());
            feedSymbol.setSpinner_Pools_Value(marketFeed.getSource());
            feedSymbol.setSpinner_Symbols_Value(marketFeed.getTertiary());
            feedSymbol.setSpinner_Digits_Value(marketFeed.getDigitMode());
        }
        viewsFrame.addView(feedSymbol);
        feedViews.add(feedSymbol);
        if (SettingsStore.cryptoPackLocked) {
            feedSymbol.disableChildren();
        }
    }

    @Override
    public void onClick(View v) {
        // Add and remove break out to the updateButtons call at the end. Save and cancel return
        // early because the activity is finishing, and interval returns because no view changed.
        switch (v.getId()) {
            case R.id.btn_add:
                addButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                addFeed();
                break;

            case R.id.btn_remove:
                removeButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // The last view is removed and the list is saved at once, so the removal persists
                // even if cancel is pressed next. The current contents of the remaining views are
                // stored by the same call.
                CustomMiningAddView view = feedViews.get(feedViews.size() - 1);
                feedViews.remove(feedViews.size() - 1);
                viewsFrame.removeView(view);
                saveFeeds();
                break;

            case R.id.btn_save:
                // The shared changed flag is set before saving and closing. The return skips
                // updateButtons since the activity is finishing.
                SettingsStore.miningFeedsChanged = true;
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
                // When nothing has been stored yet, the delay defaults to 5 and auto-refresh
                // defaults to on.
                int currentDelay = sharedPrefs.getInt("Mining_Refresh_Delay", 5);
                boolean autoRefresh = sharedPrefs.getBoolean("Mining_Auto_Refresh", true);
                // The auto-refresh flag is passed inverted, and onBrightnessSaved inverts the
                // returned boolean again, so a round trip keeps its meaning.
                BrightnessDialog dialog = BrightnessDialog.newInstance(
                        1, 120, 10,
                        5, currentDelay, !autoRefresh,
                        "", "Min", false);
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
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.editor = prefs.edit();
        this.tempEditor = getSharedPreferences("Temporary", Context.MODE_PRIVATE).edit();

        // context must be set before any click can reach addFeed or openPurchase, and before the
        // font loading below.
        context = this;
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

        purchaseOverlay = (LinearLayout) findViewById(R.id.purchase_overlay);
        // The purchase views are looked up and filled only when locked. Otherwise the overlay is
        // just hidden.
        if (SettingsStore.cryptoPackLocked) {
            purchaseText = (TextView) findViewById(R.id.purchase_text);
            purchaseSiteText = (TextView) findViewById(R.id.purchase_site);
            purchaseButton = (Button) findViewById(R.id.purchase_button);
            purchaseOverlay.setVisibility(View.VISIBLE);
            purchaseText.setText("Subscribe to CRYPTO-PACK to modify and unlock more fields");
            // The supported list comes from pools_list_values, skipping any entry that contains
            // None. Entries None, A, B give "Currently supported" followed by A and B, each on its
            // own line.
            StringBuilder sites = new StringBuilder("Currently supported");
            for (String item : getResources().getStringArray(R.array.pools_list_values)) {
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
            purchaseButton.setOnClickListener(pv -> openPurchase(pv));
        } else {
            purchaseOverlay.setVisibility(View.GONE);
        }
        // The list is still empty here, so remove starts hidden. Views are created by reloadFeeds
        // in onResume, which always follows onCreate.
        updateButtons();
    }

    private void openPurchase(View pv) {
        Intent intent = new Intent(context, PurchaseListActivity.class);
        intent.putExtra("SELECTED", "CRYPTO_PACK");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list from storage each time the activity returns to the foreground,
        // including after the purchase list closes.
        reloadFeeds();
    }

    @Override
    public void onBrightnessSaved(int themeIndex, boolean theme_light) {
        SharedPreferences sharedPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = sharedPrefs.edit();
        prefEditor.putInt("Mining_Refresh_Delay", themeIndex);
        prefEditor.putBoolean("Mining_Auto_Refresh", !theme_light);
        prefEditor.apply();
        SettingsStore.miningFeedsChanged = true;
    }
}
