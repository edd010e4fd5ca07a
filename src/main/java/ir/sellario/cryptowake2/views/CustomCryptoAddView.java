package ir.sellario.cryptowake2.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import app.font.PairedLists;
import app.settings.SettingsStore;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Form for adding one crypto pair: exchange, FROM/TO symbols, digits, and optional alarm and chart
 * settings. A cover layer can sit over the form and send taps to the purchase screen.
 */
public class CustomCryptoAddView extends LinearLayout implements View.OnClickListener {

    private Context context;

    private LinearLayout coverFrame, addFrame, chartInfoFrame, alarmFrame;
    private TextView statusText;
    private Custom_APIKey_Status apiKeyStatus;
    private CheckBox alarmCheckBox, chartCheckBox;
    private Spinner exchangeSpinner, digitsSpinner, typeSpinner, intervalSpinner;
    private EditText maxEditText, minEditText;
    private AutoCompleteTextView symbolFromEdit, symbolToEdit;
    /**
     * Set only by validateSymbols, so it reflects the symbols as of the last validation.
     */
    private boolean symbolsCorrect;
    /**
     * Stays false until the exchange spinner's first selection callback, which fires when the
     * adapter is first set.
     */
    private boolean exchangeSelected = false;

    private ArrayList<String> symbolsFrom = new ArrayList<>();
    private ArrayList<String> symbolsTo = new ArrayList<>();
    private ArrayList<String> pairList = new ArrayList<>();

    /**
     * The pairs for the current exchange. It drives both autocomplete lists and validateSymbols.
     */
    private PairedLists symbolPairs = new PairedLists();

    public interface ChartEnabledListener {
        void onChanged();
    }

    //resources
    private String[] exchangeEntries,digitsOptions,chartTypeEntries,chartTypeValues,intervalEntries,intervalValues;

    //Constructor for creating instance
    public CustomCryptoAddView(Context context) {
        super(context);
        initLayout(context);
    }

    private boolean isChartSupported()
    {
        // The has_chart resource array must have the same order and length as the exchange
        // entries, because it is read by spinner position.
        int selectedPos = exchangeSpinner.getSelectedItemPosition();
        String id = this.getResources().getStringArray(R.array.site_crypto_list_has_chart)[selectedPos];
        // Only the exact string "true" counts as supported.
        return id.equals("true");
    }

    //Inflate layout and set variables
    private void initLayout(Context context){

        PreferenceManager.getDefaultSharedPreferences(getContext());
        // Mode 0 is MODE_PRIVATE. The symbol feeds for each exchange are read from this file.
        SharedPreferences tempPreference = getContext().getSharedPreferences("Temporary",0);
        Gson jh = new Gson();

        exchangeEntries = getResources().getStringArray(R.array.site_crypto_list_entries);
        digitsOptions = getResources().getStringArray(R.array.pref_pro_digits_entries_and_values);
        chartTypeEntries = getResources().getStringArray(R.array.pref_chart_types_entries);
        chartTypeValues = getResources().getStringArray(R.array.pref_chart_types_values);
        intervalEntries = getResources().getStringArray(R.array.pref_chart_intervals_entries);
        intervalValues = getResources().getStringArray(R.array.pref_chart_intervals_values);
        View inflatedLayout = inflate(context, R.layout.custom_crypto_add_child, this);

        this.context = context;
        addFrame = inflatedLayout.findViewById(R.id.custom_add_frame);
        coverFrame = inflatedLayout.findViewById(R.id.custom_add_frame_cover);
        Button btnBuy = inflatedLayout.findViewById(R.id.btn_buy);
        exchangeSpinner = inflatedLayout.findViewById(R.id.spinner_exchange);
        apiKeyStatus = inflatedLayout.findViewById(R.id.customKeyStatus);
        apiKeyStatus.setStatusReportListener(this::onApiKeyStatus);
        digitsSpinner = inflatedLayout.findViewById(R.id.spinner_digits);
        symbolFromEdit = inflatedLayout.findViewById(R.id.edittext_from);
        symbolToEdit = inflatedLayout.findViewById(R.id.edittext_to);
        statusText = inflatedLayout.findViewById(R.id.text_status);
        intervalSpinner = inflatedLayout.findViewById(R.id.spinner_chart_interval);
        typeSpinner = inflatedLayout.findViewById(R.id.spinner_chart_type);
        chartCheckBox = inflatedLayout.findViewById(R.id.chk_chart_enabled);
        chartInfoFrame = inflatedLayout.findViewById(R.id.chart_info_frame);
        alarmCheckBox = inflatedLayout.findViewById(R.id.chk_alarm_enabled);
        alarmFrame = inflatedLayout.findViewById(R.id.frame_alarm_in);
        maxEditText = inflatedLayout.findViewById(R.id.edittext_max);
        minEditText = inflatedLayout.findViewById(R.id.edittext_min);

        // hide the alarm and chart frames initially
        alarmFrame.setVisibility(GONE);
        chartInfoFrame.setVisibility(GONE);

        //All caps filter for symbols
        symbolFromEdit.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        symbolToEdit.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        // The dropdown opens after the first typed character.
        symbolFromEdit.setThreshold(1);
        symbolToEdit.setThreshold(1);

        //Creating spinner adapters
        ArrayAdapter<String> spinnerDigitsAdapter = new ArrayAdapter<>(this.context, R.layout.spinner_item, digitsOptions);
        ArrayAdapter<String> spinnerExchangeAdapter = new ArrayAdapter<>(this.context, R.layout.spinner_item, exchangeEntries);
        ArrayAdapter<String> spinnerIntervalAdapter = new ArrayAdapter<>(this.context, R.layout.spinner_item, intervalEntries);
        ArrayAdapter<String> spinnerTypeAdapter = new ArrayAdapter<>(this.context, R.layout.spinner_item, chartTypeEntries);

        //Setting spinner adapters
        setSpinner_Digits_Adapter(spinnerDigitsAdapter);
        setSpinner_Exchange_Adapter(spinnerExchangeAdapter);
        setSpinner_Interval_Adapter(spinnerIntervalAdapter);
        setSpinner_Type_Adapter(spinnerTypeAdapter);

        //when view is loaded, set this view dimensions as the cover dimensions
        ViewTreeObserver vto = addFrame.getViewTreeObserver();

        if (vto.isAlive())
        {
            // Sizes the cover to match addFrame, so it can overlay the whole form once the frame
            // has real dimensions.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first call, so the cover is sized only from the first layout
                    // pass.
                    addFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    coverFrame.getLayoutParams().height = addFrame.getHeight();
                    coverFrame.getLayoutParams().width = addFrame.getWidth();
                }
            });
        }

        btnBuy.setOnClickListener(this::onBuyClicked);
        coverFrame.setOnClickListener(this::onCoverClicked);

        //item selection listeners
        digitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int item, long pos) {
                // While the pack is locked, digits options 2 and 3 open the purchase screen
                // instead.
                if (SettingsStore.cryptoPackLocked && (item == 2 || item==3))
                {
                    Intent startIntent = new Intent(context, PurchaseListActivity.class);
                    startIntent.putExtra("SELECTED", "CRYPTO_PACK");
                    context.startActivity(startIntent);
                    // Resetting to 0 fires this listener again with item 0, which passes the
                    // check.
                    digitsSpinner.setSelection(0);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        exchangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int item, long pos) {
                // Skipped on the first callback, so symbols set before or during setup are not
                // wiped. Later exchange changes clear both fields.
                if (exchangeSelected) {
                    symbolFromEdit.setText("");
                    symbolToEdit.setText("");
                    symbolFromEdit.requestFocus();
                }

                //this is for protecting against init exchange spinner state changing
                exchangeSelected = true;

                // The anonymous subclass keeps the ArrayList<String> type argument available at
                // runtime for JSON decoding.
                Type arrayListType = new TypeToken<ArrayList<String>>(){}.getType();
                // The displayed entry text is used both as the key for the key-status check and as
                // the suffix of the preference keys.
                String keyExchange = exchangeEntries[item];
                apiKeyStatus.bindStatus(keyExchange,"CRYPTO");

                Log.d("String-----", keyExchange);
                String feeds1 = tempPreference.getString("Map_Feeds_Result_1_"+keyExchange, "[]");
                String feeds2 = tempPreference.getString("Map_Feeds_Result_2_"+keyExchange, "[]");
                String feedsPair = tempPreference.getString("Map_Feeds_Result_Pairs_"+keyExchange, "[]");
                symbolsFrom.clear();
                symbolsTo.clear();
                pairList.clear();
                symbolsFrom = jh.fromJson(feeds1, arrayListType);
                symbolsTo = jh.fromJson(feeds2, arrayListType);
                pairList = jh.fromJson(feedsPair, arrayListType);

                // If either decoded list is null, symbolPairs keeps whatever it held before.
                if (symbolsFrom != null && symbolsTo != null) {
                    symbolPairs.setLists(symbolsFrom, symbolsTo);
                }
                setList_of_SymbolFrom(symbolPairs.getFirstValues());
                setList_of_SymbolTo(symbolPairs.getSecondValues());
                
                // Switching to an exchange without chart data turns the chart option off and hides
                // its settings.
                if (!isChartSupported()) {
                    if (chartCheckBox.isChecked()) {
                        chartCheckBox.setChecked(false);
                        chartInfoFrame.setVisibility(GONE);
                    }
                }
                
                //check for correction of pairs
                validateSymbols();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        
        //textChangeListener of symbol edits
        symbolFromEdit.addTextChangedListener(new TextWatcher() {
            //Used for updating secondary list
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Narrows the TO suggestions to partners of the typed FROM symbol. This fires on
                // every change, including setText calls.
                setList_of_SymbolTo(symbolPairs.getSecondsByFirst(symbolFromEdit.getText().toString()));
                validateSymbols();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        symbolToEdit.addTextChangedListener(new TextWatcher() {
            //Used for updating secondary list
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Narrows the FROM suggestions to partners of the typed TO symbol.
                setList_of_SymbolFrom(symbolPairs.getFirstsBySecond(symbolToEdit.getText().toString()));
                validateSymbols();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        alarmCheckBox.setOnCheckedChangeListener((compoundButton, b) -> onAlarmToggled(compoundButton,b));
        chartCheckBox.setOnCheckedChangeListener((compoundButton,b) -> onChartToggled(compoundButton,b));
    }

    private void onApiKeyStatus(boolean keyExists)
    {
        // Inverted on purpose: the symbol fields unlock only when a key is reported and stay
        // locked otherwise.
        setSymbolsEnabled(!keyExists);
    }

    private void onBuyClicked(View view) {
        Intent startIntent = new Intent(context, PurchaseListActivity.class);
        startIntent.putExtra("SELECTED", "CRYPTO_PACK");
        context.startActivity(startIntent);
    }

    private void onCoverClicked(View view)
    {
        Intent startIntent = new Intent(context, PurchaseListActivity.class);
        startIntent.putExtra("SELECTED","CRYPTO_PACK");
        context.startActivity(startIntent);
    }

    /**
     * Notifies chartListener first, so it runs for alarm toggles too. The fade animation is
     * started before the frame becomes visible.
     */
    private void onAlarmToggled(CompoundButton compoundButton, boolean b)
    {
        if (chartListener!=null) chartListener.onChanged();
        if (alarmCheckBox.isChecked()) {
            YoYo.with(Techniques.FadeInDown).duration(400).playOn(alarmFrame);
            alarmFrame.setVisibility(VISIBLE);
        } else {
            alarmFrame.setVisibility(GONE);
        }
    }

    /**
     * chartListener is notified only when the exchange supports charts.
     */
    private void onChartToggled(CompoundButton compoundButton, boolean b)
    {
        if (isChartSupported()) {
            if (chartListener!=null) chartListener.onChanged();
            if (chartCheckBox.isChecked()) {
                YoYo.with(Techniques.FadeInDown).duration(400).playOn(chartInfoFrame);
                chartInfoFrame.setVisibility(VISIBLE);
            } else {
                chartInfoFrame.setVisibility(GONE);
            }
        } else {
            if (chartCheckBox.isChecked()) {
                // This re-enters the handler once with the box unchecked, so the call does not
                // repeat.
                chartCheckBox.setChecked(false);
            } else {
                Toast.makeText(context,R.string.no_chart_support, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // true locks the symbol fields, false unlocks them
    private void setSymbolsEnabled(boolean state)
    {
        // true disables both fields and shows "LOCKED" as the hint.
        if (state) {
            symbolFromEdit.setEnabled(false);
            symbolToEdit.setEnabled(false);
            symbolFromEdit.setHint("LOCKED");
            symbolToEdit.setHint("LOCKED");
        } else {
            symbolFromEdit.setEnabled(true);
            symbolToEdit.setEnabled(true);
            // Only the "LOCKED" hint is replaced, so a different hint set elsewhere survives
            // unlocking.
            if (symbolFromEdit.getHint()!=null && symbolFromEdit.getHint().equals("LOCKED"))
                symbolFromEdit.setHint("?");
            if (symbolToEdit.getHint()!=null && symbolToEdit.getHint().equals("LOCKED"))
                symbolToEdit.setHint("?");
        }
    }


    private ChartEnabledListener chartListener;

    public void setChartEnabledEventListener(ChartEnabledListener listener) {
        chartListener = listener;
    }

    /**
     * Check the symbol pairs written from and to
     * @return true if symbol pair exists in the lists and update text view.
     */
    public boolean validateSymbols(){
        // Both fields must match a known pair exactly. An empty field matches only if the pair set
        // contains it.
        String symbolFrom = symbolFromEdit.getText().toString();
        String symbolTo = symbolToEdit.getText().toString();
        boolean result;
        if (symbolPairs.containsPair(symbolFrom, symbolTo)) {
            result = true;
            statusText.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark3));
            statusText.setText(R.string.txt_correct);
        } else {
            result = false;
            statusText.setBackgroundColor(ContextCompat.getColor(context, R.color.colorValAdd_Orange));
            statusText.setText(R.string.txt_false);
        }
        symbolsCorrect = result;
        return symbolsCorrect;
    }

    //Disabled all the elements of add frame
    public void disableAddFrame(){
        // Only direct children are disabled. Views nested deeper keep their state.
        for (int i = 0 ; i < addFrame.getChildCount() ; i++ ){
            addFrame.getChildAt(i).setEnabled(false);
        }
    }

    //region Getter Methods

    //Return the alarm max value
    public String getAlarm_Max_Value(){
        return maxEditText.getText().toString();
    }
    //Return the alarm min value
    public String getAlarm_Min_Value(){
        return minEditText.getText().toString();
    }
    //Return true if alarm is checked
    public boolean getChk_Alarm_Value(){
        return alarmCheckBox.isChecked();
    }
    //Return true if chart is checked
    public boolean getChk_Chart_Value(){
        return chartCheckBox.isChecked();
    }

    //Return the text of selected item in the spinner
    public String getSpinner_Digits_Text(){
        // Returns the displayed digits text itself, not a mapped value.
        return  digitsSpinner.getSelectedItem().toString();
    }
    //Return the text of selected item in the spinner
    public String getSpinner_Exchange_Text(){
        return  exchangeSpinner.getSelectedItem().toString();
    }
    //Return the current interval of chart
    public String getSpinner_Interval_Text(){
        Log.d("SPINNER",intervalSpinner.getSelectedItem().toString());
        // Converts the displayed interval into its stored value. intervalEntries and
        // intervalValues must be parallel, and an unknown entry gives index -1.
        int index = Arrays.asList(intervalEntries).indexOf(intervalSpinner.getSelectedItem().toString());
        return intervalValues[index];
    }
    //Return the current type of chart
    public String getSpinner_Type_Text(){
        // Converts the displayed chart type into its stored value through the parallel entries and
        // values arrays.
        int index = Arrays.asList(chartTypeEntries).indexOf(typeSpinner.getSelectedItem().toString());
        return chartTypeValues[index];
    }

    //Return the selected position of list if item is selected from the list - FROM
    public int getSymbol_From_ListSelection(){
        // AutoCompleteTextView returns ListView.INVALID_POSITION when the dropdown is not showing
        // or nothing is highlighted.
        return symbolFromEdit.getListSelection();
    }
    //Return the typed text on symbol - FROM
    public String getSymbol_From_Text(){
        return symbolFromEdit.getText().toString();
    }

    //Return the selected position of list if item is selected from the list - TO
    public int getSymbol_To_ListSelection(){
        return symbolToEdit.getListSelection();
    }
    //Return the typed text on symbol - TO
    public String getSymbol_To_Text(){
        return symbolToEdit.getText().toString();
    }
    //Return true if typed symbols are correct
    public boolean getSymbols_Correct(){
        return this.symbolsCorrect;
    }
    //Returns true if the whole frame is covered by transparent layout
    public boolean getWhole_Frame_Cover(){
        return coverFrame.getVisibility() == VISIBLE;
    }

    //endregion

    //region Setter Methods

    //Set the alarm max value
    public void setAlarm_Max_Value(String alarm_max){
        maxEditText.setText(alarm_max);
    }

    //Set the alarm min value
    public void setAlarm_Min_Value(String alarm_min){
        minEditText.setText(alarm_min);
    }
    //Set the true or false if user wants to set an alarm
    public void setChk_Alarm_Value(boolean is_checked){
        alarmCheckBox.setChecked(is_checked);
    }
    //Set true or false if user wants to see chart
    public void setChk_Chart_Value(boolean is_checked){
        chartCheckBox.setChecked(is_checked);
    }

    //Set the list of symbol from and to
    public void setList_of_SymbolFrom(ArrayList<String> first_symbols){
        String[] symbol_array;
        // Builds a new adapter on each call. An empty list leaves the dropdown with no
        // suggestions.
        symbol_array = first_symbols.toArray(new String[first_symbols.size()]);
        ArrayAdapter<String> symbolAdapter = new ArrayAdapter<>(context,android.R.layout.simple_dropdown_item_1line,symbol_array);
        symbolFromEdit.setAdapter(symbolAdapter);
    }
    public void setList_of_SymbolTo(ArrayList<String> second_symbols){
        String[] symbol_array;
        symbol_array = second_symbols.toArray(new String[second_symbols.size()]);
        ArrayAdapter<String> symbolAdapter = new ArrayAdapter<>(context,android.R.layout.simple_dropdown_item_1line,symbol_array);
        symbolToEdit.setAdapter(symbolAdapter);
    }

    //Set the associated adapter for spinner
    public void setSpinner_Digits_Adapter(SpinnerAdapter adapter){
        digitsSpinner.setAdapter(adapter);
    }
    //Set the array of options for spinner manually
    public void setSpinner_Digits_Array(String[] spinner_options){
        // Replaces digitsOptions, so later setSpinner_Digits_Value calls look values up in this
        // array.
        this.digitsOptions = spinner_options;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item,
                spinner_options);
        digitsSpinner.setAdapter(adapter);
    }
    //Set spinner is enabled or disabled
    public void setSpinner_Digits_Enabled(boolean  is_enable){
        digitsSpinner.setEnabled(is_enable);
    }
    //Set spinner selected value
    public void setSpinner_Digits_Value(String spinner_val){
        // spinner_val must appear in digitsOptions. Otherwise index is -1.
        int index = Arrays.asList(digitsOptions).indexOf(spinner_val);
        digitsSpinner.setSelection(index);
    }

    //Set the associated adapter for spinner
    public void setSpinner_Exchange_Adapter(SpinnerAdapter adapter){
        exchangeSpinner.setAdapter(adapter);
    }
    //Set the array of options for spinner manually
    public void setSpinner_Exchange_Array(String[] spinner_options){
        // Replaces the entries used for preference keys. isChartSupported still reads the resource
        // array by position, so the new array must follow the same order.
        this.exchangeEntries = spinner_options;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item,
                spinner_options);
        exchangeSpinner.setAdapter(adapter);
    }
    //Set spinner is enabled or disabled
    public void setSpinner_Exchange_Enabled(boolean  is_enable){
        exchangeSpinner.setEnabled(is_enable);
    }
    //Set spinner selected value
    public void setSpinner_Exchange_Value(String spinner_val){
        // Selecting here fires the exchange listener, which reloads the symbol lists and clears
        // the fields after the first selection.
        int index = Arrays.asList(exchangeEntries).indexOf(spinner_val);
        exchangeSpinner.setSelection(index);
    }

    //Set the adapter for chart interval spinner
    public void setSpinner_Interval_Adapter(SpinnerAdapter adapter){
        intervalSpinner.setAdapter(adapter);
    }
    //Set spinner interval selected value
    public void setSpinner_Interval_Value(String spinner_val){
        // Takes a stored value, not display text, and selects the entry at the same position.
        int index = Arrays.asList(intervalValues).indexOf(spinner_val);
        intervalSpinner.setSelection(index);
    }

    //Set the adapter for chart type spinner
    public void setSpinner_Type_Adapter(SpinnerAdapter adapter){
        typeSpinner.setAdapter(adapter);
    }
    //Set spinner type selected value
    public void setSpinner_Type_Value(String spinner_val){
        // Takes a stored chart type value and selects the matching entry.
        int index = Arrays.asList(chartTypeValues).indexOf(spinner_val);
        typeSpinner.setSelection(index);
    }

    //Set the adapter to FROM autocomplete text view
    public void setSymbol_From_Adapter(ArrayAdapter<String> adapter){
        symbolFromEdit.setAdapter(adapter);
    }
    //Set the array of autocomplete strings to FROM
    public void setSymbol_From_Array(String[] symbol_options){
        ArrayAdapter<String> symbolAdapter = new ArrayAdapter<>(context,android.R.layout.simple_dropdown_item_1line,symbol_options);
        symbolFromEdit.setAdapter(symbolAdapter);
    }
    //Set the drawable for the drop down list - FROM
    public void setSymbol_From_BackgroundDrawable(Drawable d){
        symbolFromEdit.setDropDownBackgroundDrawable(d);
    }
    //Set the selected position of list if item is selected from the list
    public void setSymbol_From_ListSelection(int position){
        symbolFromEdit.setListSelection(position);
    }
    //Write the symbol
    public void setSymbol_From_Text(String symbol){
        symbolFromEdit.setText(symbol);
    }
    //Set threshold attribute for displaying the drop down list
    public void setSymbol_From_Threshold(int threshold){
        symbolFromEdit.setThreshold(threshold);
    }


    //Set the adapter to TO autocomplete text view
    public void setSymbol_To_Adapter(ArrayAdapter<String> adapter){
        symbolToEdit.setAdapter(adapter);
    }
    //Set the array of autocomplete strings to TO
    public void setSymbol_To_Array(String[] symbol_options){
        ArrayAdapter<String> symbolAdapter = new ArrayAdapter<>(context,android.R.layout.simple_dropdown_item_1line,symbol_options);
        symbolToEdit.setAdapter(symbolAdapter);
    }
    //Set the drawable for the drop down list - TO
    public void setSymbol_To_BackgroundDrawable(Drawable d){
        symbolToEdit.setDropDownBackgroundDrawable(d);
    }
    //Set the selected position of list if item is selected from the list - TO
    public void setSymbol_To_ListSelection(int position){
        symbolToEdit.setListSelection(position);
    }
    //Write the symbol
    public void setSymbol_To_Text(String symbol){
        symbolToEdit.setText(symbol);
    }
    //Set threshold attribute for displaying the drop down list
    public void setSymbol_To_Threshold(int threshold){
        symbolToEdit.setThreshold(threshold);
    }

    //Enables or disables the frame with transparent layout
    /// if call with "true", freezes addFrame
    public void setWhole_Frame_Cover(boolean state){
        // While visible, the cover catches taps over the form and opens the purchase screen.
        coverFrame.setVisibility(state ? VISIBLE : GONE);
    }

    //endregion
    @Override
    public void onClick(View v) {
    }
}
