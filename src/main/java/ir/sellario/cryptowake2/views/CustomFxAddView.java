/*
 * Builds the form for adding a forex pair: the user picks a feed, types a from and a to symbol
 * that are checked against stored lists, and can open alarm and chart sections. Picking an item in
 * the exchange spinner records the feed, binds the API-key status view to it, and loads that
 * feed's symbol lists from the "Temporary" shared preferences into both autocomplete fields. The
 * key status callback locks or unlocks those fields. Each text change and each completed load
 * re-runs isPairValid, which recolours the status label. As the GetListDialog listener, onFinished
 * reloads the lists for the last selected feed once a fetch ends, and both the buy button and a
 * cover sized to the form open the purchase list with "FX_PACK" selected.
 */
package ir.sellario.cryptowake2.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.dialog.GetListDialog;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The View.OnClickListener method has an empty body; clicks are wired to each view with lambdas
 * inside init instead.
 */
public class CustomFxAddView extends LinearLayout
    implements View.OnClickListener, GetListDialog.GetListDialogListener
{

    private Context context;

    private LinearLayout addFrame;
    private LinearLayout addFrameCover;

    private Spinner spinner_digits;
    private Spinner spinner_exchange;
    private Spinner spinner_interval;
    private Spinner spinner_chart_type;

    private AutoCompleteTextView fromEdit;
    private AutoCompleteTextView toEdit;

    private TextView statusCorrect;

    private CheckBox alarmEnabledCheck;
    private CheckBox chartEnabledCheck;

    private LinearLayout alarmFrame;
    private LinearLayout chartInfoFrame;

    private EditText maxEdit;
    private EditText minEdit;

    private String[] digitsEntries;
    private String[] exchangeEntries;
    private String[] intervalEntries;
    private String[] typeEntries;

    /**
     * These run parallel to intervalEntries and typeEntries: the spinners display the entries,
     * while the value setters look up positions here, so each value must sit at the same index as
     * its entry.
     */
    private String[] intervalValues;
    private String[] typeValues;

    private ChartEnabledEventListener toggleListener;

    /**
     * These hold the raw lists last parsed for the selected feed, duplicates included. They are
     * null when nothing is stored, and isPairValid treats null as no match.
     */
    private ArrayList<String> fromSymbols = new ArrayList<String>();
    private ArrayList<String> toSymbols = new ArrayList<String>();
    private Custom_APIKey_Status keyStatus;
    /**
     * This is set on every exchange selection and is read by onFinished to reload that same feed.
     */
    private String selectedFeed;


    /**
     * Both the alarm checkbox and the chart checkbox call this before showing or hiding their
     * section. It carries no arguments, so a listener must read the checkbox state itself.
     */
    public interface ChartEnabledEventListener
    {
        public void onToggle();
    }


    public CustomFxAddView(Context context)
    {
        super(context);
        init(context);
    }

    @Override
    public void onClick(View p1)
    {

    }

    /**
     * Order matters here: the string arrays are read before adapters are built from them, and
     * this.context is assigned before the adapters use it.
     */
    private void init(Context context)
    {

        // DROP-DOWN LISTS ARRAY
        exchangeEntries = getResources().getStringArray(R.array.site_fx_list_entries);
        digitsEntries = getResources().getStringArray(R.array.pref_normal_digits_entries_and_values);
        typeEntries = getResources().getStringArray(R.array.pref_chart_types_entries);
        typeValues = getResources().getStringArray(R.array.pref_chart_types_values);
        intervalEntries = getResources().getStringArray(R.array.pref_chart_intervals_entries);
        intervalValues = getResources().getStringArray(R.array.pref_chart_intervals_values);

        View v = inflate(context, R.layout.custom_fx_add_child, this);
        this.context = context;

        addFrame = (LinearLayout) v.findViewById(R.id.custom_add_frame);
        addFrameCover = (LinearLayout) v.findViewById(R.id.custom_add_frame_cover);

        Button btn_buy = (Button) v.findViewById(R.id.btn_buy);
        spinner_exchange = (Spinner) v.findViewById(R.id.spinner_exchange);
        spinner_digits = (Spinner) v.findViewById(R.id.spinner_digits);

        fromEdit = (AutoCompleteTextView) v.findViewById(R.id.edittext_from);
        toEdit = (AutoCompleteTextView) v.findViewById(R.id.edittext_to);

        keyStatus = (Custom_APIKey_Status) v.findViewById(R.id.customKeyStatus);
        // The key view reports whether a key exists for the bound feed; when there is none, the
        // symbol fields are locked.
        keyStatus.setStatusReportListener(has -> onApiKeyStatusChanged(has));

        statusCorrect = (TextView) v.findViewById(R.id.text_status);

        spinner_interval = (Spinner) v.findViewById(R.id.spinner_chart_interval);
        spinner_chart_type = (Spinner) v.findViewById(R.id.spinner_chart_type);
        chartEnabledCheck = (CheckBox) v.findViewById(R.id.chk_chart_enabled);


        chartInfoFrame = (LinearLayout) v.findViewById(R.id.chart_info_frame);

        alarmEnabledCheck = (CheckBox) v.findViewById(R.id.chk_alarm_enabled);
        alarmFrame = (LinearLayout) v.findViewById(R.id.frame_alarm_in);

        maxEdit = (EditText) v.findViewById(R.id.edittext_max);
        minEdit = (EditText) v.findViewById(R.id.edittext_min);

        // Both optional sections start hidden and only appear when their checkbox is ticked.
        alarmFrame.setVisibility(GONE);
        chartInfoFrame.setVisibility(GONE);

        // Typed symbols are upper-cased, and isPairValid compares them with List.contains, which
        // is case-sensitive.
        fromEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        toEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        fromEdit.setThreshold(1);
        toEdit.setThreshold(1);

        ArrayAdapter<String> ASpinner_digits = new ArrayAdapter<String>(this.context, R.layout.spinner_item, digitsEntries);
        ArrayAdapter<String> ASpinner_exchange = new ArrayAdapter<String>(this.context, R.layout.spinner_item, exchangeEntries);
        ArrayAdapter<String> ASpinner_interval = new ArrayAdapter<String>(this.context, R.layout.spinner_item, intervalEntries);
        ArrayAdapter<String> ASpinner_type = new ArrayAdapter<String>(this.context, R.layout.spinner_item, typeEntries);

        setSpinner_Digits_Adapter(ASpinner_digits);
        setSpinner_Exchange_Adapter(ASpinner_exchange);
        setSpinner_Interval_Adapter(ASpinner_interval);
        setSpinner_Type_Adapter(ASpinner_type);

        // The cover can only be sized after the frame has been measured. The listener removes
        // itself first, so the copy of width and height runs once, on the first layout pass.
        final ViewTreeObserver viewTreeObserver = addFrame.getViewTreeObserver();
        if (viewTreeObserver.isAlive())
        {
            viewTreeObserver.
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    public void onGlobalLayout()
                    {
                        addFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        addFrameCover.getLayoutParams().height = addFrame.getHeight();
                        addFrameCover.getLayoutParams().width = addFrame.getWidth();
                    }
                });
        }


        btn_buy.setOnClickListener(v1 -> onBuyClick(v1));
        addFrameCover.setOnClickListener(v1 -> onCoverClick(v1));
        fromEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4)
            {
            }

            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4)
            {

                // The boolean result is discarded; the call is made for the status label it
                // updates on every keystroke.
                isPairValid();
            }

            @Override
            public void afterTextChanged(Editable p1)
            {

            }
        });
        toEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4)
            {
            }

            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4)
            {
                isPairValid();
            }

            @Override
            public void afterTextChanged(Editable p1)
            {

            }
        });

        alarmEnabledCheck.setOnCheckedChangeListener((CompoundButton p1, boolean p2) -> onAlarmToggled(p1, p2));
        chartEnabledCheck.setOnCheckedChangeListener((CompoundButton p1, boolean p2) -> onChartToggled(p1, p2));

        spinner_digits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4)
            {

            }

            @Override
            public void onNothingSelected(AdapterView<?> p1)
            {
            }
        });

        spinner_exchange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4)
            {
                // The feed name is read by position from exchangeEntries, so any adapter set on
                // this spinner must list the same items in the same order.
                String feed = exchangeEntries[p3];
                selectedFeed = feed;
                Log.d("String-----", feed);
                keyStatus.bindStatus(feed, "FX");
                loadSymbolsFor(feed);
            }

            @Override
            public void onNothingSelected(AdapterView<?> p1)
            {
            }
        });
    }

    private void onApiKeyStatusChanged(boolean has)
    {
        // When no key is reported, the fields are locked; when a key is present, they are
        // unlocked.
        setSymbolsLocked(! has);
    }

    private void onBuyClick(View p1)
    {
        Intent i = new Intent(context, PurchaseListActivity.class);
        i.putExtra("SELECTED", "FX_PACK");
        context.startActivity(i);
    }

    private void onCoverClick(View p1)
    {
        Intent i = new Intent(context, PurchaseListActivity.class);
        i.putExtra("SELECTED", "FX_PACK");
        context.startActivity(i);
    }

    private void onAlarmToggled(CompoundButton p1, boolean p2)
    {
        if (toggleListener != null)
        {
            toggleListener.onToggle();
        }
        if (alarmEnabledCheck.isChecked())
        {
            YoYo.with(Techniques.FadeInDown).duration(400).playOn(alarmFrame);
            alarmFrame.setVisibility(VISIBLE);
        }
        else
        {
            alarmFrame.setVisibility(GONE);
        }
    }

    private void onChartToggled(CompoundButton p1, boolean p2)
    {
        if (toggleListener != null)
        {
            toggleListener.onToggle();
        }

        if (chartEnabledCheck.isChecked())
        {
            YoYo.with(Techniques.FadeInDown).duration(400).playOn(chartInfoFrame);
            chartInfoFrame.setVisibility(VISIBLE);
        }
        else
        {
            chartInfoFrame.setVisibility(GONE);
        }
    }

    private void setSymbolsLocked(boolean locked)
    {
        if (locked)
        {
            fromEdit.setEnabled(false);
            toEdit.setEnabled(false);
            fromEdit.setHint("LOCKED");
            toEdit.setHint("LOCKED");
        }
        else
        {
            // On unlock, a hint becomes "?" only if it still reads "LOCKED", so any other hint is
            // left in place.
            fromEdit.setEnabled(true);
            toEdit.setEnabled(true);
            if (fromEdit.getHint() != null && fromEdit.getHint().equals("LOCKED"))
            {
                fromEdit.setHint("?");
            }
            if (toEdit.getHint() != null && toEdit.getHint().equals("LOCKED"))
            {
                toEdit.setHint("?");
            }
        }
    }

    /**
     * Reads two JSON string arrays stored under Map_Feeds_Result_1_<feed> and
     * Map_Feeds_Result_2_<feed>; for a feed named X the keys are Map_Feeds_Result_1_X and
     * Map_Feeds_Result_2_X. A missing key gives the empty default, which Gson parses to null, so
     * that list stays null and its adapter is left unchanged.
     */
    private void loadSymbolsFor(String feed)
    {
        PreferenceManager.getDefaultSharedPreferences(this.getContext());

        String Prefix = "Map_Feeds_Result_";
        SharedPreferences prefs = context.getSharedPreferences("Temporary", Context.MODE_PRIVATE);
        Gson jhelper = new Gson();
        Type type = new TypeToken<ArrayList<String>>()
        {
        }.getType();
        String key1 = Prefix + "1_" + feed;
        String key2 = Prefix + "2_" + feed;
        String f = prefs.getString(key1, "");
        String t = prefs.getString(key2, "");
        // The fields keep the raw lists for validation; only the suggestion adapters receive the
        // deduplicated copies built below.
        fromSymbols = jhelper.fromJson(f, type);

        toSymbols = jhelper.fromJson(t, type);
        // The rates APIs list one set of currency codes (list 2 empty): it serves both sides.
        if (toSymbols != null && toSymbols.isEmpty()) toSymbols = fromSymbols;

        if (fromSymbols != null)
        {
            // Duplicates are removed while keeping first-seen order; for example, [EUR, USD, EUR]
            // becomes [EUR, USD].
            ArrayList<String> fromSymbolsUD = new ArrayList<String>();
            for (String str : fromSymbols)
            {
                if (! fromSymbolsUD.contains(str))
                {
                    fromSymbolsUD.add(str);
                }
            }
            setSymbol_From_Array(fromSymbolsUD.toArray(new String[fromSymbolsUD.size()]));
        }

        if (toSymbols != null)
        {
            ArrayList<String> toSymbolsUD = new ArrayList<String>();
            for (String str : toSymbols)
            {
                if (! toSymbolsUD.contains(str))
                {
                    toSymbolsUD.add(str);
                }
                setSymbol_To_Array(toSymbolsUD.toArray(new String[toSymbolsUD.size()]));
            }
        }

        // The text already typed is rechecked against the new lists, but only when both lists
        // parsed.
        if (fromSymbols != null && toSymbols != null)
        {
            isPairValid();
        }
    }

    //---------------------------Methods to get Entries-----------------------
    public String getSpinner_Digits_Text()
    {
        // This returns the displayed entry and expects the spinner to have a selected item.
        return spinner_digits.getSelectedItem().toString();
    }

    public String getSpinner_Exchange_Text()
    {
        return spinner_exchange.getSelectedItem().toString();
    }


    public String getSymbol_From_Text()
    {
        return fromEdit.getText().toString();
    }

    public String getSymbol_To_Text()
    {
        return toEdit.getText().toString();
    }
    //---------------------------End-----------------------


    //---------------------------Methods to Set Entries-----------------------
    public void setChartEnabledEventListener(ChartEnabledEventListener listener)
    {
        toggleListener = listener;
    }

    public void setSpinner_Digits_Adapter(SpinnerAdapter adapter)
    {
        spinner_digits.setAdapter(adapter);
    }

    public void setSpinner_Digits_Value(String value)
    {
        // If the value is not among digitsEntries, indexOf gives -1, and that -1 is passed to
        // setSelection unchanged.
        List<String> items = Arrays.asList(digitsEntries);
        int index = items.indexOf(value);
        spinner_digits.setSelection(index);
    }

    public void setSpinner_Exchange_Adapter(SpinnerAdapter adapter)
    {
        spinner_exchange.setAdapter(adapter);
    }

    public void setSpinner_Exchange_Value(String value)
    {
        List<String> items = Arrays.asList(exchangeEntries);
        int index = items.indexOf(value);
        spinner_exchange.setSelection(index);
    }

    public void setSpinner_Interval_Adapter(SpinnerAdapter adapter)
    {
        spinner_interval.setAdapter(adapter);
    }

    public void setSpinner_Interval_Value(String value)
    {
        // The lookup uses intervalValues rather than the shown entries, so callers pass the stored
        // value; the value at index 2 selects the entry at index 2.
        List<String> items = Arrays.asList(intervalValues);
        int index = items.indexOf(value);
        spinner_interval.setSelection(index);
    }

    public void setSpinner_Type_Adapter(SpinnerAdapter adapter)
    {
        spinner_chart_type.setAdapter(adapter);
    }

    public void setSpinner_Type_Value(String value)
    {
        List<String> items = Arrays.asList(typeValues);
        int index = items.indexOf(value);
        spinner_chart_type.setSelection(index);
    }

    public void setSymbol_From_Array(String[] p)
    {
        // A new adapter is built on every call, which replaces the previous suggestions
        // completely.
        ArrayAdapter<String> ADropdown_From = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, p);
        fromEdit.setAdapter(ADropdown_From);
    }

    public void setSymbol_From_Text(String value)
    {
        // setText fires the TextWatcher, which validates once; the explicit call after it
        // validates again with the same result.
        fromEdit.setText(value);
        Log.d("CORRECT", "TO " + value);
        isPairValid();
    }


    public void setSymbol_To_Array(String[] p)
    {
        ArrayAdapter<String> ADropdown_To = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, p);
        toEdit.setAdapter(ADropdown_To);
    }

    public void setSymbol_To_Text(String value)
    {
        toEdit.setText(value);
        Log.d("CORRECT", "FROM " + value);
        isPairValid();
    }

    @Override
    public void onFinished(String status)
    {
        // LOADED and NOT_NEEDED both end by reloading selectedFeed's lists. CANCELED only shows a
        // warning and leaves the current lists as they are, and any other status is ignored.
        switch (status)
        {
            case "NOT_NEEDED":
                Toast.makeText(context, "No need to fetch symbols (tickers).", Toast.LENGTH_LONG).show();
                // falls through to load the stored symbols
            case "LOADED":
                loadSymbolsFor(selectedFeed);
                break;
            case "CANCELED":
                Toast.makeText(context, "Fetching symbols list canceled! so you can't set any value for this feed.", Toast.LENGTH_LONG).show();
                break;
            default:

        }
    }

    /**
     * The pair is valid only when both fields are non-empty, each symbol appears in its own list,
     * and the two differ; USD/EUR with both listed is valid. The label gets the correct or false
     * string with its matching background, and the same result is returned.
     */
    public boolean isPairValid()
    {
        String input1 = fromEdit.getText().toString();
        String input2 = toEdit.getText().toString();
        boolean correcto1 = false;
        boolean correcto2 = false;

        Log.d("FIXX", "------------------------");
        Log.d("FIXX", "input1:" + input1);
        Log.d("FIXX", "input2:" + input2);
        Log.d("FIXX", "Result_Lists:" + (fromSymbols == null) + " " + (fromSymbols == null));

        if (input1.length() > 0 && fromSymbols != null && fromSymbols.contains(input1))
        {
            correcto1 = true;
        }
        else
        {
            correcto1 = false;
        }

        if (input2.length() > 0 && toSymbols != null && toSymbols.contains(input2))
        {
            correcto2 = true;
        }
        else
        {
            correcto2 = false;
        }

        // Equal symbols make the pair invalid even when both are listed, so USD/USD always fails.
        if (input1.equals(input2))
        {
            correcto2 = false;
        }

        if (correcto1 && correcto2)
        {
            statusCorrect.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark3));
            statusCorrect.setText(R.string.txt_correct);
            Log.d("PAIRS", "CORRECT 1:" + correcto1 + " 2:" + correcto2 + " c:" + true + " Input:" + input1 + input2);
            return true;
        }
        else
        {
            statusCorrect.setBackgroundColor(ContextCompat.getColor(context, R.color.colorValAdd_Orange));
            statusCorrect.setText(R.string.txt_false);
            Log.d("PAIRS", "FALSE 1:" + correcto1 + " 2:" + correcto2 + " c:" + false + " Input:" + input1 + input2);
            return false;
        }
    }

    public void disableAddFrame()
    {
        // Only the frame's direct children are disabled; views nested inside those children keep
        // their own enabled state.
        for (int i = 0; i < addFrame.getChildCount(); i++)
        {
            View child = addFrame.getChildAt(i);
            child.setEnabled(false);
        }
    }
}
