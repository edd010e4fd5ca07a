/*
 * Edits the list of wallet feeds stored as one Gson JSON array under the default preferences key
 * "List_Object_Feeds_Wallet". Each CustomWalletAddView in viewsFrame has a matching element at the
 * same position in the wallets list, and every add, remove and load changes both together.
 * onResume rebuilds both from the stored JSON, and the add and remove buttons change them. Save
 * writes the valid views back and sets SettingsStore.settingsChanged. When
 * SettingsStore.cryptoPackUnlocked is true, the screen loads at most two wallets, sends Add to the
 * purchase screen once a wallet exists, disables loaded views and shows a purchase overlay.
 */
package ir.sellario.cryptowake2.main;

import android.app.Activity;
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

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;
import ir.sellario.cryptowake2.views.CustomWalletAddView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import app.feeds.FiveSignificantRatesSettings;

import com.google.gson.reflect.TypeToken;

import app.settings.SettingsStore;

import app.font.BrightnessDialog;
import app.font.FontLoader;

public class Add_Wallet_Activity extends Activity implements
        View.OnClickListener,
        BrightnessDialog.BrightnessDialogListener {

    private LinearLayout viewsFrame;
    /**
     * Kept in the same order as the children of viewsFrame; Remove relies on the last element
     * being the last child view.
     */
    private ArrayList<CustomWalletAddView> wallets;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private SharedPreferences.Editor tempEditor;
    private Activity context;
    private ImageButton addButton;
    private ImageButton removeButton;
    private ImageButton intervalButton;
    private Button cancelButton;
    private Button saveButton;
    private LinearLayout purchaseOverlay;
    private TextView purchaseText;
    private TextView purchaseSiteText;
    private Button purchaseButton;
    private final Gson jsonHelper = new Gson();

    /**
     * Hides Remove when there is nothing to remove and hides Add once 9 or more views exist, e.g.
     * with 8 views Add stays visible and after one more add it is gone.
     */
    private void updateButtonVisibility() {
        if (wallets.size() < 1) removeButton.setVisibility(View.GONE);
        else removeButton.setVisibility(View.VISIBLE);

        if (wallets.size() > 8) addButton.setVisibility(View.GONE);
        else addButton.setVisibility(View.VISIBLE);
    }

    /**
     * Clears both the views and the list first so a repeated onResume does not duplicate entries,
     * then calls loadWallet once per stored entry. When cryptoPackUnlocked is true, views stop
     * being added after two though the loop still walks the rest: with 5 stored entries, indexes 0
     * and 1 load and 2 to 4 are skipped. Nothing is added when the key is absent.
     */
    private void loadWallets() {
        viewsFrame.removeAllViews();
        wallets.clear();

        String savedList = preferences.getString("List_Object_Feeds_Wallet", null);
        if (savedList != null) {
            Type listType = new TypeToken<List<FiveSignificantRatesSettings>>() {}.getType();
            List<FiveSignificantRatesSettings> temp = jsonHelper.fromJson(savedList, listType);

            int index = 0;
            for (FiveSignificantRatesSettings setting : temp) {
                if (!SettingsStore.cryptoPackUnlocked || wallets.size() < 2) {
                    loadWallet(index);
                }
                index++;
            }
        }
    }

    /**
     * Serializes only views whose input passes isInputValid(), dropping the rest, and numbers the
     * kept ones consecutively in the decimals field: with three views where the middle one is
     * invalid, the saved entries get 0 and 1. The new JSON replaces the old value and apply()
     * writes it asynchronously. An empty wallets list stores an empty JSON array.
     */
    private void saveWallets() {
        FiveSignificantRatesSettings settings;
        List<FiveSignificantRatesSettings> list = new ArrayList<>();
        int index = 0;

        for (CustomWalletAddView view : wallets) {
            settings = new FiveSignificantRatesSettings();

            if (view.isInputValid()) {
                settings.setDecimals(index);
                settings.setEnabled(true);
                settings.setPrimary(view.getWallet_Name());
                settings.setSecondary(view.getWallet_Address());
                settings.setDigitMode(view.getSpinner_Digits());
                settings.setSource(view.getSpinner_Site());
                settings.setTertiary(view.getSpinner_Symbol());

                list.add(settings);
                index++;
            }
        }

        String temp = jsonHelper.toJson(list);
        editor.putString("List_Object_Feeds_Wallet", temp);
        editor.apply();
    }

    /**
     * When cryptoPackUnlocked is true and one wallet is already shown, opens PurchaseListActivity
     * with SELECTED=CRYPTO_PACK instead of adding. Otherwise it appends a blank view named after
     * its 1-based position, e.g. Wallet_3 when two exist. The new view is only persisted when Save
     * or Remove calls saveWallets.
     */
    private void addWallet() {
        if (SettingsStore.cryptoPackUnlocked && wallets.size() >= 1) {
            Intent intent = new Intent(context, PurchaseListActivity.class);
            intent.putExtra("SELECTED", "CRYPTO_PACK");
            startActivity(intent);
        } else {
            CustomWalletAddView view = new CustomWalletAddView(context);
            view.setWallet_Name_Text("Wallet_" + (wallets.size() + 1));
            view.setWallet_Address_Text("");
            view.setSpinner_Symbols_Value("BTC");
            view.setSpinner_Digits_Value("(Auto) 5-Significant");

            viewsFrame.addView(view);
            wallets.add(view);
        }
    }

    /**
     * Re-reads and re-parses the stored JSON on every call and takes the element at index, so
     * index must lie within the stored list. Fields are copied into the view only when the key
     * exists; otherwise an empty view is still added. Views loaded while cryptoPackUnlocked is
     * true are disabled after being attached.
     */
    private void loadWallet(int index) {
        CustomWalletAddView view = new CustomWalletAddView(Add_Wallet_Activity.this);
        String savedList = preferences.getString("List_Object_Feeds_Wallet", null);

        if (savedList != null) {
            Type listType = new TypeToken<List<FiveSignificantRatesSettings>>() {}.getType();
            List<FiveSignificantRatesSettings> temp = jsonHelper.fromJson(savedList, listType);
            FiveSignificantRatesSettings settings = temp.get(index);

            view.setWallet_Name_Text(settings.getPrimary());
            view.setWallet_Address_Text(settings.getSecondary());
            view.setSpinner_Symbols_Value(settings.getTertiary());
            view.setSpinner_Digits_Value(settings.getDigitMode());
            view.setSpinner_Site_Value(settings.getSource());
        }

        viewsFrame.addView(view);
        wallets.add(view);
        if (SettingsStore.cryptoPackUnlocked) view.disableWalletFrame();
    }

    private void openPurchase(View view) {
        Intent intent = new Intent(context, PurchaseListActivity.class);
        intent.putExtra("SELECTED", "CRYPTO_PACK");
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                addButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                addWallet();
                updateButtonVisibility();
                break;

            case R.id.btn_remove:
                removeButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // A last view exists here only because updateButtonVisibility hides Remove when
                // the list is empty.
                CustomWalletAddView view1 = wallets.get(wallets.size() - 1);
                wallets.remove(wallets.size() - 1);
                viewsFrame.removeView(view1);
                // Saving at once stores the shortened list together with any current edits in the
                // remaining valid views.
                saveWallets();
                updateButtonVisibility();
                break;

            case R.id.btn_cancel:
                cancelButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                finish();
                break;

            case R.id.btn_save:
                SettingsStore.settingsChanged = true;
                saveButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                saveWallets();
                finish();
                break;

            case R.id.btn_interval:
                final SharedPreferences pref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
                // The dialog starts from "Wallet_Refresh_Delay" (default 5) and receives the
                // negation of "Wallet_Auto_Refresh"; onBrightnessSaved negates the flag again
                // before storing it.
                final BrightnessDialog dialog = BrightnessDialog.newInstance(
                        1, 120, 1,
                        5,
                        pref.getInt("Wallet_Refresh_Delay", 5),
                        !pref.getBoolean("Wallet_Auto_Refresh", true),
                        "",
                        "Min",
                        false
                );
                dialog.show(getFragmentManager(), "dialog");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeds_add_activity);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        tempEditor = getSharedPreferences("Temporary", MODE_PRIVATE).edit();
        context = this;

        viewsFrame = (LinearLayout) findViewById(R.id.views_frame);
        wallets = new ArrayList<>();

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
        // With cryptoPackUnlocked true the overlay text lists each entry of
        // wallet_symbols_list_entries except those containing "None", one per line after the
        // heading.
        if (SettingsStore.cryptoPackUnlocked) {
            purchaseText = (TextView) findViewById(R.id.purchase_text);
            purchaseSiteText = (TextView) findViewById(R.id.purchase_site);
            purchaseButton = (Button) findViewById(R.id.purchase_button);

            purchaseOverlay.setVisibility(View.VISIBLE);
            purchaseText.setText("Subscribe to CRYPTO-PACK to modify and unlock more fields");

            StringBuilder message = new StringBuilder("Currently supported");
            for (String item : getResources().getStringArray(R.array.wallet_symbols_list_entries)) {
                if (!item.contains("None")) {
                    message.append("\n");
                    message.append(item);
                }
            }
            purchaseSiteText.setText(message.toString());

            FontLoader loader = new FontLoader();
            Typeface typeface_thick = loader.loadTypeface(context, getString(R.string.Font_Main_Thick));
            Typeface typeface_thin = loader.loadTypeface(context, getString(R.string.Font_Main_Thin));

            purchaseText.setTypeface(typeface_thick);
            purchaseSiteText.setTypeface(typeface_thin);

            purchaseButton.setOnClickListener(this::openPurchase);
        } else {
            purchaseOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Reloading here makes the list match storage whenever the activity returns, e.g. from the
     * purchase screen; views added but not saved before leaving are discarded by the reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadWallets();
        updateButtonVisibility();
    }

    @Override
    public void onBrightnessSaved(int brightness, boolean automatic) {
        final SharedPreferences pref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt("Wallet_Refresh_Delay", brightness);
        editor.putBoolean("Wallet_Auto_Refresh", !automatic);
        editor.apply();
        SettingsStore.settingsChanged = true;
    }
}
