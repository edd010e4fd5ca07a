/*
 * Builds a form for adding a stock entry: the user picks an exchange, types a symbol with
 * suggestions, and can turn on alarm limits and chart settings. Choosing an exchange reads two
 * JSON lists cached under that exchange's name in the "Temporary" preferences. It binds the
 * API-key status widget to that exchange and refills the symbol suggestions. fromSymbols and
 * toSymbols are parallel lists: the entry at the same index as a typed symbol is shown as its
 * company text, and an exact match marks the status as correct. The key-status callback locks or
 * unlocks both symbol fields. A cover over the frame sends taps to the purchase screen.
 */
package ir.sellario.cryptowake2.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import com.google.gson.Gson;
import androidx.core.content.ContextCompat;
import com.google.gson.reflect.TypeToken;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Callers read and fill the form only through the getter and setter methods; each spinner setter
 * must match the entries array its getters index into.
 */
public class CustomStockAddView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private TextView companyText;

    private LinearLayout walletFrame;
    private LinearLayout frameCover;

    private Spinner exchangeSpinner;
    private Spinner digitsSpinner;
    private Spinner intervalSpinner;
    private Spinner chartTypeSpinner;


    private AutoCompleteTextView fromSymbolEdit;
    private AutoCompleteTextView toSymbolEdit;

    private TextView statusText;

    private EditText maxValueEdit;
    private EditText minValueEdit;

    private CheckBox alarmEnabledCheck;
    private CheckBox chartEnabledCheck;
    private Custom_APIKey_Status apiKeyStatus;

    private LinearLayout chartInfoFrame;

    private LinearLayout alarmFrame;


    /**
     * Parallel to toSymbols by index; replaced on each exchange selection and read by
     * updateSymbolStatus.
     */
    private ArrayList<String> fromSymbols = new ArrayList<>();
    private ArrayList<String> toSymbols = new ArrayList<>();

    /**
     * Kept in step with the exchange adapter, because the exchange listener turns a selected
     * position into a name through this array.
     */
    private String[] exchangeEntries;
    private String[] digitsEntries;

    /**
     * Labels shown in the type spinner; chartTypeValues holds the stored value at the same index,
     * so getters and setters convert between the two by position.
     */
    private String[] chartTypeEntries;
    private String[] chartTypeValues;

    /**
     * Same label-to-value pairing by index as the chart type arrays.
     */
    private String[] intervalEntries;
    private String[] intervalValues;
    /**
     * Optional; null until setChartEnabledEventListener is called, so each use checks for null.
     */
    private ChartEnabledListener chartListener;

    public CustomStockAddView(Context context) {
        super(context);
        initView(context);
    }


    private void initView(Context context) {
        PreferenceManager.getDefaultSharedPreferences(getContext());
        final SharedPreferences prefs = getContext().getSharedPreferences("Temporary", Context.MODE_PRIVATE);

        Gson jsonHelper = new Gson();

        Resources res = getResources();
        exchangeEntries = res.getStringArray(R.array.site_stock_list_entries);

        digitsEntries = res.getStringArray(R.array.pref_normal_digits_entries_and_values);

        chartTypeEntries = res.getStringArray(R.array.pref_chart_types_entries);
        chartTypeValues = res.getStringArray(R.array.pref_chart_types_values);

        intervalEntries = res.getStringArray(R.array.pref_chart_intervals_entries);
        intervalValues = res.getStringArray(R.array.pref_chart_intervals_values);


        // Inflates into this layout, so the later findViewById calls on this view find the same
        // children as mainView.
        View mainView = inflate(context, R.layout.custom_stock_add_child, this);
        this.context = context;

        companyText = (TextView) mainView.findViewById(R.id.company);

        walletFrame = (LinearLayout) findViewById(R.id.custom_add_frame);
        frameCover = (LinearLayout) findViewById(R.id.custom_add_frame_cover);
        Button buyButton = (Button) findViewById(R.id.btn_buy);
        exchangeSpinner = (Spinner) findViewById(R.id.spinner_exchange);
        apiKeyStatus = (Custom_APIKey_Status) findViewById(R.id.customKeyStatus);
        // A reported connection unlocks the symbol fields, and a missing one locks them; see
        // setSymbolsLocked.
        apiKeyStatus.setStatusReportListener(connected -> onApiKeyStatusChanged(connected));

        digitsSpinner = (Spinner) findViewById(R.id.spinner_digits);

        fromSymbolEdit = (AutoCompleteTextView) findViewById(R.id.edittext_from);
        toSymbolEdit = (AutoCompleteTextView) findViewById(R.id.edittext_to);
        statusText = (TextView) findViewById(R.id.text_status);

        intervalSpinner = (Spinner) findViewById(R.id.spinner_chart_interval);
        chartTypeSpinner = (Spinner) findViewById(R.id.spinner_chart_type);

        chartEnabledCheck = (CheckBox) findViewById(R.id.chk_chart_enabled);
        chartInfoFrame = (LinearLayout) findViewById(R.id.chart_info_frame);

        alarmEnabledCheck = (CheckBox) findViewById(R.id.chk_alarm_enabled);
        alarmFrame = (LinearLayout) findViewById(R.id.frame_alarm_in);

        maxValueEdit = (EditText) findViewById(R.id.edittext_max);
        minValueEdit = (EditText) findViewById(R.id.edittext_min);

        // Both optional sections start hidden until their checkbox is ticked.
        alarmFrame.setVisibility(View.GONE);
        chartInfoFrame.setVisibility(View.GONE);

        // Typed symbols are upper-cased, and updateSymbolStatus matches them exactly and
        // case-sensitively against the cached lists.
        fromSymbolEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        toSymbolEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Suggestions appear after the first typed character.
        fromSymbolEdit.setThreshold(1);
        toSymbolEdit.setThreshold(1);


        ArrayAdapter<String> digitsAdapter = new ArrayAdapter<>(
                this.context, R.layout.spinner_item, digitsEntries);

        ArrayAdapter<String> exchangeAdapter = new ArrayAdapter<>(
                this.context, R.layout.spinner_item, exchangeEntries);

        ArrayAdapter<String> intervalAdapter = new ArrayAdapter<>(
                this.context, R.layout.spinner_item, intervalEntries);

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(
                this.context, R.layout.spinner_item, chartTypeEntries);

        // Spinners use the custom row layout here, while the *_Array setters below use the
        // platform's simple_spinner_item row.
        setSpinner_Digits_Adapter(digitsAdapter);
        setSpinner_Exchange_Adapter(exchangeAdapter);
        setSpinner_Interval_Adapter(intervalAdapter);
        setSpinner_Type_Adapter(typeAdapter);


        // Size the cover to match the frame once it has been laid out
        ViewTreeObserver vto = walletFrame.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first, so the sizing runs only on the first layout
                    // pass.
                    walletFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    frameCover.getLayoutParams().height = walletFrame.getHeight();
                    frameCover.getLayoutParams().width = walletFrame.getWidth();
                }
            });
        }

        buyButton.setOnClickListener(v -> onBuyClick(v));
        // The buy button and the cover open the same purchase screen with the same SELECTED extra.
        frameCover.setOnClickListener(v -> onCoverClick(v));


        fromSymbolEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The status is rechecked on every keystroke in the from field, so the company
                // text and correct/false label follow the typing.
                updateSymbolStatus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Changes to the to field trigger no work, because the status check only reads the from
        // field.
        toSymbolEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        alarmEnabledCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onAlarmCheckChanged(buttonView, isChecked));


        chartEnabledCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onChartCheckChanged(buttonView, isChecked));

        digitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }


        });


        exchangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {


                // The anonymous subclass captures the full generic type ArrayList<String> for
                // Gson.
                Type typeList = new TypeToken<ArrayList<String>>() {
                }.getType();

                // The position is taken as an index into exchangeEntries, so that array must hold
                // the labels the current adapter shows.
                String exchangeName = exchangeEntries[position];

                apiKeyStatus.bindStatus(exchangeName, "STOCK");

                Log.d("String-----", exchangeName);

                // Both lists are cached per exchange under keys ending in the exchange name; a
                // missing key yields "", which Gson parses to null.
                String jsonString1 =
                        prefs.getString("Map_Feeds_Result_1_" + exchangeName, "");
                String jsonString2 =
                        prefs.getString("Map_Feeds_Result_2_" + exchangeName, "");
                fromSymbols = jsonHelper.fromJson(jsonString1, typeList);
                toSymbols = jsonHelper.fromJson(jsonString2, typeList);

                // If either list is missing, the suggestions and status are left unchanged, while
                // fromSymbols and toSymbols still hold the null results.
                if (fromSymbols != null && toSymbols != null) {
                    String[] tempStringsFrom = new String[fromSymbols.size()];
                    String[] tempStringsTo = new String[toSymbols.size()];

                    // The presized arrays are filled in place and returned by toArray.
                    String[] arrayFrom = fromSymbols.toArray(tempStringsFrom);
                    String[] arrayTo = toSymbols.toArray(tempStringsTo);

                    setSymbol_From_Array(arrayFrom);
                    setSymbol_To_Array(arrayTo);
                    // Rechecks text already typed against the newly loaded list, so a symbol
                    // entered before the exchange changed is revalidated.
                    updateSymbolStatus();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });


    }

    private void onApiKeyStatusChanged(boolean connected) {
        setSymbolsLocked(!connected);
    }


    /**
     * Same destination as onBuyClick; the "STOCK_PACK" extra tells PurchaseListActivity which pack
     * to select.
     */
    private void onCoverClick(View view) {
        Intent mainIntent = new Intent(context, PurchaseListActivity.class);
        mainIntent.putExtra("SELECTED", "STOCK_PACK");
        context.startActivity(mainIntent);
    }

    private void onBuyClick(View v) {
        Intent mainIntent = new Intent(context, PurchaseListActivity.class);
        mainIntent.putExtra("SELECTED", "STOCK_PACK");
        context.startActivity(mainIntent);
    }

    private void onAlarmCheckChanged(CompoundButton buttonView, boolean isChecked) {
        // Both checkboxes report through this one listener, before their section is shown or
        // hidden.
        if (chartListener != null) chartListener.onChartEnabledChanged();
        if (alarmEnabledCheck.isChecked()) {
            // The fade-in starts before the frame becomes visible, so the section shows up
            // animated rather than popping in.
            YoYo.with(Techniques.FadeInDown).duration(400).playOn(alarmFrame);
            alarmFrame.setVisibility(View.VISIBLE);
        } else {
            alarmFrame.setVisibility(View.GONE);
        }
    }

    private void onChartCheckChanged(CompoundButton buttonView, boolean isChecked) {
        if (chartListener != null) chartListener.onChartEnabledChanged();
        if (chartEnabledCheck.isChecked()) {
            YoYo.with(Techniques.FadeInDown).duration(400).playOn(chartInfoFrame);
            chartInfoFrame.setVisibility(View.VISIBLE);

        } else {

            chartInfoFrame.setVisibility(View.GONE);
        }
    }

    private void setSymbolsLocked(boolean lock) {
        if(lock) {
            fromSymbolEdit.setEnabled(false);
            toSymbolEdit.setEnabled(false);
            // The hint replaces any placeholder so the disabled fields read as locked.
            fromSymbolEdit.setHint("LOCKED");
            toSymbolEdit.setHint("LOCKED");
        }else {
            fromSymbolEdit.setEnabled(true);
            toSymbolEdit.setEnabled(true);
            // The hint is reset to "?" only if it still says "LOCKED", so a hint set elsewhere in
            // the meantime is kept.
            if (fromSymbolEdit.getHint()!= null && fromSymbolEdit.getHint().equals("LOCKED"))
                fromSymbolEdit.setHint("?");
            if (toSymbolEdit.getHint()!= null && toSymbolEdit.getHint().equals("LOCKED"))
                toSymbolEdit.setHint("?");
        }
    }

    @Override
    public void onClick(View v) {

    }


    //Getters------------------------------------------------------------------------------------

    public String getAlarm_Max_Value() {
        return maxValueEdit.getText().toString();
    }


    public String getAlarm_Min_Value() {
        return minValueEdit.getText().toString();
    }


    public boolean getChk_Alarm_Value() {
        return alarmEnabledCheck.isChecked();
    }

    public boolean getChk_Chart_Value() {
        return chartEnabledCheck.isChecked();
    }

    public String getSpinner_Digits_Text() {
        return digitsSpinner.getSelectedItem().toString();
    }

    public String getSpinner_Exchange_Text() {
        return exchangeSpinner.getSelectedItem().toString();
    }

    public String getSpinner_Interval_Text() {
        Log.d("SPINNER", intervalSpinner.getSelectedItem().toString());
        // Converts the shown label to its stored value by shared index, e.g. the label at index 2
        // of intervalEntries returns intervalValues[2]; the label must be present in
        // intervalEntries.
        int pos = Arrays.asList(intervalEntries).indexOf(intervalSpinner.getSelectedItem().toString());
        return intervalValues[pos];
    }

    public String getSpinner_Type_Text() {
        // Same label-to-value lookup as the interval getter, against the chart type arrays.
        int pos = Arrays.asList(chartTypeEntries).indexOf(chartTypeSpinner.getSelectedItem().toString());
        return chartTypeValues[pos];
    }

    public int getSymbol_From_ListSelection() {
        return fromSymbolEdit.getListSelection();
    }

    public String getSymbol_From_Text() {
        return fromSymbolEdit.getText().toString();
    }

    public int getSymbol_To_ListSelection() {
        return toSymbolEdit.getListSelection();
    }


    public String getSymbol_To_Text() {
        return toSymbolEdit.getText().toString();

    }

    public boolean getWhole_Frame_Cover() {
        // Only VISIBLE counts as covered; both GONE and INVISIBLE give false.
        return frameCover.getVisibility() == View.VISIBLE;
    }

    //Setters------------------------------------------------------------------------------------


    public void setAlarm_Max_Value(String value) {
        maxValueEdit.setText(value);
    }

    public void setAlarm_Min_Value(String value) {
        minValueEdit.setText(value);
    }

    public void setChartEnabledEventListener(ChartEnabledListener listener) {
        chartListener = listener;
    }


    public void setChk_Alarm_Value(boolean value) {
        alarmEnabledCheck.setChecked(value);
    }

    public void setChk_Chart_Value(boolean value) {
        chartEnabledCheck.setChecked(value);
    }

    public void setSpinner_Digits_Adapter(SpinnerAdapter adapter) {
        digitsSpinner.setAdapter(adapter);
    }

    public void setSpinner_Digits_Array(String[] array) {
        // The entries are replaced as well as the adapter, so setSpinner_Digits_Value searches the
        // new labels.
        digitsEntries = array;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, array);

        digitsSpinner.setAdapter(adapter);
    }

    public void setSpinner_Digits_Enabled(boolean enabled) {
        digitsSpinner.setEnabled(enabled);
    }

    public void setSpinner_Digits_Value(String value) {
        // Matches by displayed label; the exchange setter does the same, while the interval and
        // type setters match by stored value.
        int pos = Arrays.asList(digitsEntries).indexOf(value);
        digitsSpinner.setSelection(pos);
    }


    //EXCHANGE----------------------------------

    public void setSpinner_Exchange_Adapter(SpinnerAdapter adapter) {
        exchangeSpinner.setAdapter(adapter);
    }

    public void setSpinner_Exchange_Array(String[] array) {
        // Keeps exchangeEntries aligned with the new adapter, because the exchange listener
        // indexes this array by position.
        exchangeEntries = array;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, array);

        exchangeSpinner.setAdapter(adapter);
    }

    public void setSpinner_Exchange_Enabled(boolean enabled) {
        exchangeSpinner.setEnabled(enabled);
    }

    public void setSpinner_Exchange_Value(String value) {
        int pos = Arrays.asList(exchangeEntries).indexOf(value);
        exchangeSpinner.setSelection(pos);
    }

    //INTERVAL----------------------------------


    public void setSpinner_Interval_Adapter(SpinnerAdapter adapter) {
        intervalSpinner.setAdapter(adapter);
    }

    public void setSpinner_Interval_Value(String value) {
        // Looks up the stored value, not the label, and selects the entry at the same index in
        // intervalEntries.
        int pos = Arrays.asList(intervalValues).indexOf(value);
        intervalSpinner.setSelection(pos);
    }


    //TYPE----------------------------------


    public void setSpinner_Type_Adapter(SpinnerAdapter adapter) {
        chartTypeSpinner.setAdapter(adapter);
    }

    public void setSpinner_Type_Value(String value) {
        // Matches by stored value, like the interval setter.
        int pos = Arrays.asList(chartTypeValues).indexOf(value);
        chartTypeSpinner.setSelection(pos);
    }


    //FROM----------------------------------

    public void setSymbol_From_Adapter(ArrayAdapter<String> adapter) {
        fromSymbolEdit.setAdapter(adapter);
    }

    public void setSymbol_From_Array(String[] array) {

        // Replaces only the suggestion list; fromSymbols, which the status check reads, is not
        // changed.
        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (context, android.R.layout.simple_dropdown_item_1line, array);

        fromSymbolEdit.setAdapter(adapter);
    }

    public void setSymbol_From_BackgroundDrawable(Drawable drawable) {
        fromSymbolEdit.setDropDownBackgroundDrawable(drawable);

    }

    public void setSymbol_From_ListSelection(int index) {
        fromSymbolEdit.setListSelection(index);
    }

    public void setSymbol_From_Text(String text) {
        // The from field's watcher also reacts to setText, so the status is refreshed again here.
        fromSymbolEdit.setText(text);
        updateSymbolStatus();
    }

    public void setSymbol_From_Threshold(int number) {
        fromSymbolEdit.setThreshold(number);
    }


    //TO----------------------------------

    public void setSymbol_To_Adapter(ArrayAdapter<String> adapter) {
        toSymbolEdit.setAdapter(adapter);
    }

    public void setSymbol_To_Array(String[] array) {


        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (context, android.R.layout.simple_dropdown_item_1line, array);

        toSymbolEdit.setAdapter(adapter);
    }

    public void setSymbol_To_BackgroundDrawable(Drawable drawable) {
        toSymbolEdit.setDropDownBackgroundDrawable(drawable);
    }

    public void setSymbol_To_ListSelection(int index) {
        toSymbolEdit.setListSelection(index);
    }

    public void setSymbol_To_Text(String text) {
        // The to field has no watcher that checks the status, so it is refreshed here explicitly;
        // the result still depends only on the from text.
        toSymbolEdit.setText(text);
        updateSymbolStatus();

    }

    public void setSymbol_To_Threshold(int number) {
        toSymbolEdit.setThreshold(number);
    }

    /**
     * GONE also frees the cover's space, so the frame beneath takes input again.
     */
    public void setWhole_Frame_Cover(boolean enabled) {
        if (enabled) {
            frameCover.setVisibility(View.VISIBLE);
        } else {
            frameCover.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true only when the from text is non-empty and found in fromSymbols. For example,
     * with fromSymbols ["ABC","XYZ"] and toSymbols ["Alpha","Beta"], typing "XYZ" finds index 1,
     * sets the company text to "Beta", shows the correct label, and returns true.
     */
    public boolean updateSymbolStatus() {

        String symbol = fromSymbolEdit.getText().toString();

        try {
            // If the lists are null after a failed load, or toSymbols is shorter than fromSymbols,
            // the exception is caught and only the company text is skipped.
            int index = fromSymbols.indexOf(symbol);
            if (index >= 0) {
                String _company = toSymbols.get(index);
                // The company text is left as before when there is no match, not cleared.
                companyText.setText(_company);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no loaded list, the status label is not touched and false is returned.
        if (fromSymbols != null) {
            if (symbol.length() > 0 && fromSymbols.contains(symbol)) {
                statusText.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark3));
                statusText.setText(R.string.txt_correct);
                return true;
            } else {
                statusText.setBackgroundColor(ContextCompat.getColor(context, R.color.colorValAdd_Orange));
                statusText.setText(R.string.txt_false);
                return false;
            }
        }
        return false;

    }

    public void disableWalletFrame() {
        // Only direct children are disabled; views nested inside a child layout keep their own
        // enabled state.
        for (int i = 0; i < walletFrame.getChildCount(); i++) {
            View child = walletFrame.getChildAt(i);
            child.setEnabled(false);
        }
    }

    /****interfaces**/
    public interface ChartEnabledListener {
        /**
         * Fired each time the chart or the alarm checkbox changes.
         */
        void onChartEnabledChanged();
    }


}
