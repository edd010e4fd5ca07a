/*
 * Edits world-time entries held in three SettingsStore maps that share integer keys: type
 * ("OFFSET", "TIMEZONE" or "CITY"), value and a DST flag. onCreate calls SettingsStore.loadPrefs
 * and builds one WorldTimeAddView per type key. Save or Remove refills all three maps from the
 * views in order and writes each as JSON to the default preferences. Views and the timezones list
 * stay in the same order, so Remove takes the last of both. When SettingsStore.fullPackUnlocked is
 * true, at most two entries load, loaded views are disabled and Add shows a purchase overlay once
 * any entry exists.
 */
package ir.sellario.cryptowake2.main;

import android.app.Activity;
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

import app.dialog.GetListDialog;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;

import java.util.ArrayList;
import java.util.Map;

import com.google.gson.Gson;

import app.settings.SettingsStore;

import app.font.FontLoader;

import app.ui2.WorldTimeAddView;

public class Add_WorldTime_Activity extends AppCompatActivity
        implements
        View.OnClickListener,
        GetListDialog.GetListDialogListener {

    private LinearLayout viewsFrame;
    private ArrayList<WorldTimeAddView> timezones;
    private SharedPreferences.Editor editor;
    private Activity context;
    private ImageButton addButton;
    private ImageButton removeButton;
    private Button cancelButton;
    private Button saveButton;
    private LinearLayout purchaseOverlay;
    private TextView purchaseText;
    private TextView purchaseSiteText;
    private Button purchaseButton;
    private GetListDialog loader;

    /**
     * Under fullPackUnlocked with one entry present, shows the purchase overlay and adds nothing.
     * Otherwise it appends a TIMEZONE view with empty city and timezone fields and a +0:00 offset,
     * which is stored only on Save or Remove.
     */
    private void addTimezone() {
        if (SettingsStore.fullPackUnlocked && timezones.size() >= 1) {
            showPurchaseOverlay();
        } else {
            final WorldTimeAddView view = new WorldTimeAddView(context);
            view.setSpinner_Types_Value("TIMEZONE");
            view.setEdittext_City_Text("");
            view.setEdittext_TimeZone_Text("");
            view.setSpinner_Offsets_Value("+0:00");

            viewsFrame.addView(view);
            timezones.add(view);
        }
    }

    /**
     * Reads the value and DST maps at the same key as the type; TIMEZONE entries always get city
     * DST off, and a type other than the three handled leaves only the type spinner set.
     */
    private void loadTimezone(int index) {
        final WorldTimeAddView view = new WorldTimeAddView(Add_WorldTime_Activity.this);
        final String timezoneType = SettingsStore.worldTimeTypes.get(index);

        view.setSpinner_Types_Value(timezoneType);
        switch (timezoneType) {
            case "OFFSET":
                view.setSpinner_Offsets_Value(SettingsStore.worldTimeValues.get(index));
                view.setOffset_DST(SettingsStore.worldTimeValuesDst.get(index));
                break;
            case "TIMEZONE":
                view.setEdittext_TimeZone_Text(SettingsStore.worldTimeValues.get(index));
                view.setCity_DST(false);
                break;
            case "CITY":
                view.setEdittext_City_Text(SettingsStore.worldTimeValues.get(index));
                view.setCity_DST(SettingsStore.worldTimeValuesDst.get(index));
                break;
        }

        viewsFrame.addView(view);
        timezones.add(view);
        if (SettingsStore.fullPackUnlocked) view.disableChildren();
    }

    private void reloadEntries() {
        loader.startLoading();
    }

    private void openPurchase(View view) {
        Intent intent = new Intent(context, PurchaseListActivity.class);
        intent.putExtra("SELECTED", "FULL_PACK");
        startActivity(intent);
    }

    /**
     * Looks up the overlay's children on each call and points its purchase button at
     * PurchaseListActivity with SELECTED=FULL_PACK.
     */
    private void showPurchaseOverlay() {
        purchaseText = (TextView) findViewById(R.id.purchase_text);
        purchaseSiteText = (TextView) findViewById(R.id.purchase_site);
        purchaseButton = (Button) findViewById(R.id.purchase_button);

        purchaseOverlay.setVisibility(View.VISIBLE);
        purchaseText.setText("Buy FULL-PACK to unlock more entries");

        StringBuilder message = new StringBuilder("Currently supported one timezone");
        purchaseSiteText.setText(message.toString());

        FontLoader loader = new FontLoader();
        Typeface typeface_thick = loader.loadTypeface(context, getString(R.string.Font_Main_Thick));
        Typeface typeface_thin = loader.loadTypeface(context, getString(R.string.Font_Main_Thin));

        purchaseText.setTypeface(typeface_thick);
        purchaseSiteText.setTypeface(typeface_thin);

        purchaseButton.setOnClickListener(this::openPurchase);
    }

    /**
     * Remove hides on an empty list and Add hides at 11 or more entries, so at 10 Add is still
     * visible.
     */
    private void updateButtonVisibility() {
        if (timezones.size() < 1) removeButton.setVisibility(View.GONE);
        else removeButton.setVisibility(View.VISIBLE);
        if (timezones.size() > 10) addButton.setVisibility(View.GONE);
        else addButton.setVisibility(View.VISIBLE);
    }

    /**
     * Clears and refills the shared SettingsStore maps from the views, with keys starting at 1
     * because index is incremented before use: three views give keys 1, 2 and 3. A view failing
     * validate() is still stored, as a TIMEZONE entry for US/Central with DST off, so keys stay
     * consecutive. The three maps are then written as JSON under separate keys and applied
     * asynchronously.
     */
    private void saveTimezones() {
        int index = 0;

        SettingsStore.worldTimeTypes.clear();
        SettingsStore.worldTimeValues.clear();
        SettingsStore.worldTimeValuesDst.clear();

        for (WorldTimeAddView view : timezones) {
            index++;
            if (view.validate()) {
                final String timezoneType = view.getSpinner_Types_Value();
                SettingsStore.worldTimeTypes.put(index, timezoneType);

                switch (timezoneType) {
                    case "OFFSET":
                        SettingsStore.worldTimeValues.put(index, view.getSpinner_Offsets_Text());
                        SettingsStore.worldTimeValuesDst.put(index, view.getOffset_DST());
                        break;
                    case "TIMEZONE":
                        SettingsStore.worldTimeValues.put(index, view.getTimeZone_Text());
                        SettingsStore.worldTimeValuesDst.put(index, false);
                        break;
                    case "CITY":
                        SettingsStore.worldTimeValues.put(index, view.getCity_Text());
                        SettingsStore.worldTimeValuesDst.put(index, view.getCity_DST());
                        break;
                }
            } else {
                SettingsStore.worldTimeTypes.put(index, "TIMEZONE");
                SettingsStore.worldTimeValues.put(index, "US/Central");
                SettingsStore.worldTimeValuesDst.put(index, false);
            }
        }

        final Gson jsonHelper = new Gson();
        editor.putString("Map_WorldTime_Types", jsonHelper.toJson(SettingsStore.worldTimeTypes));
        editor.putString("Map_WorldTime_Values", jsonHelper.toJson(SettingsStore.worldTimeValues));
        editor.putString("Map_WorldTime_Values_DST", jsonHelper.toJson(SettingsStore.worldTimeValuesDst));
        editor.apply();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                addButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                addTimezone();
                updateButtonVisibility();
                break;

            case R.id.btn_remove:
                removeButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Remove is hidden when the list is empty, so a last view exists here; the
                // shortened list is saved at once.
                WorldTimeAddView view1 = timezones.get(timezones.size() - 1);
                timezones.remove(timezones.size() - 1);
                viewsFrame.removeView(view1);
                saveTimezones();
                updateButtonVisibility();
                break;

            case R.id.btn_cancel:
                cancelButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                finish();
                break;

            case R.id.btn_save:
                saveButton.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                saveTimezones();
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timezones_add_activity);

        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        context = this;

        // Runs before loadTimezones below, which builds views from SettingsStore's world-time
        // maps.
        SettingsStore.loadPrefs(this);

        viewsFrame = (LinearLayout) findViewById(R.id.views_frame);
        timezones = new ArrayList<>();

        addButton = (ImageButton) findViewById(R.id.btn_add);
        removeButton = (ImageButton) findViewById(R.id.btn_remove);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        saveButton = (Button) findViewById(R.id.btn_save);

        addButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        purchaseOverlay = (LinearLayout) findViewById(R.id.purchase_overlay);

        purchaseOverlay.setVisibility(View.GONE);
        // Both branches load the stored entries; the two-entry limit for fullPackUnlocked is
        // applied inside loadTimezones.
        if (SettingsStore.fullPackUnlocked) {
            loadTimezones();
        } else {
            loadTimezones();
        }
    }

    /**
     * "CANCELED" closes the activity, while "LOADED" and "NOT_NEEDED" schedule reloadEntries 600
     * ms later on a Handler of the calling thread, only when loader is set; any other result is
     * ignored.
     */
    @Override
    public void onFinished(String result) {
        switch (result) {
            case "CANCELED":
                finish();
                break;

            case "LOADED":
            case "NOT_NEEDED":
                if (loader != null) {
                    new Handler().postDelayed(this::reloadEntries, 600);
                }
                break;
        }
    }

    /**
     * Adds a view for each key in worldTimeTypes; with fullPackUnlocked true, every entry after
     * the first two is skipped. It then refreshes Add and Remove visibility and shows Save.
     */
    public void loadTimezones() {
        for (Map.Entry<Integer, String> entry : SettingsStore.worldTimeTypes.entrySet()) {
            final int index = entry.getKey();
            if (SettingsStore.fullPackUnlocked && timezones.size() >= 2) {
                continue;
            }
            loadTimezone(index);
        }

        updateButtonVisibility();
        saveButton.setVisibility(View.VISIBLE);
    }
}
