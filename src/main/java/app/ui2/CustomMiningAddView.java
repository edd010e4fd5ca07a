/*
 * Form for entering one mining entry. It has a name field, an address field and three spinners for
 * pool, coin symbol and digits, all filled from string-array resources when the view is built.
 * Choosing a pool replaces the symbol spinner's labels and their parallel values array, then
 * re-selects the last symbol given to setSpinner_Symbols_Value if the new list holds it. Callers
 * read the form back through the getters, where the symbol comes back as its stored value rather
 * than its shown label, and can check isValid first.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import ir.sellario.cryptowake2.R;

import java.util.Arrays;

public class CustomMiningAddView extends LinearLayout implements View.OnClickListener
{

    /**
     * Callback type with no methods; setMiningEnabledEventListener only stores an instance, and
     * nothing here calls it.
     */
    public interface MiningEnabledListener {
    }

    private Context context;
    private LinearLayout frame;
    private EditText nameField;
    private EditText addressField;
    private Spinner  poolSpinner;
    private Spinner  symbolSpinner;
    private Spinner  digitsSpinner;

    MiningEnabledListener listener;

    /**
     * Display texts of the pool spinner, searched by setSpinner_Pools_Value and by the pool
     * listener.
     */
    private String[] poolEntries;
    /**
     * symbolEntries and symbolValues are parallel: the label at index i stands for the value at
     * index i, and the pool listener always replaces both together.
     */
    private String[] symbolEntries;
    private String[] symbolValues;
    private String[] digitsEntries;
    /**
     * Last value passed to setSpinner_Symbols_Value, kept so it can be selected again after a pool
     * change rebuilds the symbol list.
     */
    private String savedSymbol;

    public CustomMiningAddView(Context context) {
        super(context);
        init(context);
    }

private void init(Context context)
{
    poolEntries    = getResources().getStringArray(R.array.pools_list_values);
    // The starting symbol arrays are the same ones the pool listener loads for pool number 1, so
    // the symbol spinner has content before any pool selection event arrives.
    symbolEntries  = getResources().getStringArray(R.array.nanopool_symbols_list_entries);
    symbolValues   = getResources().getStringArray(R.array.nanopool_symbols_list_values);
    digitsEntries  = getResources().getStringArray(R.array.pref_normal_digits_entries_and_values);

    // Inflating with this view as root attaches the layout's children here, so the lookups below
    // find them through the returned view.
    View view = inflate(context,R.layout.custom_mining_add_child , this);
    this.context = context;
    frame = view.findViewById(R.id.custom_add_frame);
    nameField    = view.findViewById(R.id.txt_mining_name);
    addressField = view.findViewById(R.id.txt_mining_address);
    poolSpinner    = view.findViewById(R.id.spinner_pool);
    symbolSpinner  = view.findViewById(R.id.spinner_symbol);
    digitsSpinner   = view.findViewById(R.id.spinner_digits);
    ArrayAdapter<String> poolAdapter   = new ArrayAdapter<>(this.context ,  R.layout.spinner_item , poolEntries  );
    ArrayAdapter<String> symbolAdapter = new ArrayAdapter<>(this.context,  R.layout.spinner_item , symbolEntries);
    ArrayAdapter<String> digitsAdapter  = new ArrayAdapter<>(this.context,  R.layout.spinner_item , digitsEntries );
    setSpinner_Pools_Adapter(poolAdapter);
    setSpinner_Symbols_Adapter(symbolAdapter);
    setSpinner_Digits_Adapter(digitsAdapter);

    // LISTENER
    poolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedView, int position , long id)
        {
            // The chosen pool's display text is matched exactly against three known entries; any
            // other text, including "None", leaves poolID at -1 and takes the default branch.
            String entry =  poolEntries[position];
            int poolID =-1;
            switch (entry) {
                case "Hiveon.net"  : poolID = 0; break;
                case "Nanopool.org": poolID = 1; break;
                case "Ethermine.org": poolID = 2; break;
            }

            Resources res = getResources();
            switch (poolID)
            {
                case 0 :
                    symbolEntries = res.getStringArray(R.array.hiveon_symbols_list_entries);
                    symbolValues  = getResources().getStringArray(R.array.hiveon_symbols_list_values);
                    break;
                case 1 :
                    symbolEntries = res.getStringArray(R.array.nanopool_symbols_list_entries);
                    symbolValues  = getResources().getStringArray(R.array.nanopool_symbols_list_values);
                    break;
                case 2 :
                    symbolEntries = res.getStringArray(R.array.ethermine_symbols_list_entries);
                    symbolValues  = getResources().getStringArray(R.array.ethermine_symbols_list_values);
                    break;
                default:
                    symbolEntries = res.getStringArray(R.array.none);
                    symbolValues  = getResources().getStringArray(R.array.none);
                    break;
            }

            // Replacing the adapter moves the symbol selection back to the first item, which is
            // why savedSymbol is restored afterwards.
            ArrayAdapter<String> symbolAdapter = new ArrayAdapter<>(CustomMiningAddView.this.context , R.layout.spinner_item , symbolEntries  );
            setSpinner_Symbols_Adapter(symbolAdapter);
            // The saved symbol is restored only if the new pool offers it. Otherwise the first
            // item stays selected, and savedSymbol is kept for a later pool change.
            if (Arrays.asList(symbolValues).contains(savedSymbol)) {
                setSpinner_Symbols_Value(savedSymbol);
            }
        }
        @Override public void onNothingSelected(AdapterView<?> parentView) {}
    });

    // Symbol changes need no reaction; getSpinner_Symbol reads the current item when asked.
    symbolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id)
        {

        }

        @Override

        public void onNothingSelected(AdapterView<?> parentView)
        {
        }
    });
}



// GETERS //
public String getMining_Address()
{
    return addressField.getText().toString();
}

public String getMining_Name()
{
    return nameField.getText().toString();
}



public String getSpinner_Digits()
{
    return digitsSpinner.getSelectedItem().toString();
}

public String getSpinner_Pool()
{
    return (String) poolSpinner.getSelectedItem().toString();
}

public String getSpinner_Symbol()
{
    // Maps the shown label back to its value through the parallel arrays. For example, a label at
    // index 2 of symbolEntries returns symbolValues[2].
    int index =Arrays.asList(symbolEntries).indexOf(symbolSpinner.getSelectedItem().toString());
    return symbolValues[index];
}

// FUNCTIONS //
@Override public void onClick(View view) {

}

public boolean isValid()
{
    // Requires a pool and a symbol value other than the literal "None" and an address of at least
    // 5 characters; name and digits are not checked. For example, the address "abcd" has length 4
    // and fails.
    boolean valid = !getSpinner_Pool().equals("None") && !getSpinner_Symbol().equals("None") && getMining_Address().length() >= 5;
    return valid;
}

public void disableChildren(){
    // Only the frame's direct children are disabled. Nested views inside a child group keep their
    // own enabled state.
    for (int i=0; i < frame.getChildCount(); i++) {
        frame.getChildAt(i).setEnabled(false);
    }
}

public void setMiningEnabledEventListener(MiningEnabledListener Listener)
{
    this.listener = Listener;
}

// SETTERS //
public void setMining_Address_Text(String value)
{
    // A null value leaves the current text unchanged.
    if (value!=null) addressField.setText(value);
}

public void setMining_Name_Text(String value)
{
    if (value!=null) nameField.setText(value);
}

public void setSpinner_Digits_Adapter(SpinnerAdapter adapter)
{
    this.digitsSpinner.setAdapter(adapter);
}
public void setSpinner_Digits_Array(String[] values)
{
    // Uses the platform item layout rather than spinner_item and does not replace digitsEntries,
    // which setSpinner_Digits_Value still searches.
    ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, values);
    digitsSpinner.setAdapter(adapter);
}
public void setSpinner_Digits_Value(String value)
{
    // Selects by the value's position in digitsEntries, so the adapter must list the same entries
    // in the same order.
    int index =Arrays.asList(digitsEntries).indexOf(value);
    this.digitsSpinner.setSelection(index);
}

public void setSpinner_Pools_Adapter(SpinnerAdapter adapter)
{
    this.poolSpinner.setAdapter(adapter);
}
public void setSpinner_Pools_Array(String[] values)
{
    ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, values);
    poolSpinner.setAdapter(adapter);
}
public void setSpinner_Pools_Value(String value)
{
    // Selecting a pool leads the pool listener to rebuild the symbol list, which changes which
    // symbols can be selected.
    int index =Arrays.asList(poolEntries).indexOf(value);
    poolSpinner.setSelection(index);
}

public void setSpinner_Symbols_Adapter(SpinnerAdapter adapter)
{
    this.symbolSpinner.setAdapter(adapter);
}
public void setSpinner_Symbols_Array(String[] values)
{
    ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, values);
    symbolSpinner.setAdapter(adapter);
}

public void setSpinner_Symbols_Value(String value)
{
    // Storing the value first lets the pool listener select it again if a later pool selection
    // rebuilds the symbol list.
    savedSymbol = value;
    // Searched in symbolValues rather than the labels, so value must be a stored symbol value; its
    // index matches the label's position because the arrays are parallel.
    int index =Arrays.asList(symbolValues).indexOf(value);
    symbolSpinner.setSelection(index);
}

}
