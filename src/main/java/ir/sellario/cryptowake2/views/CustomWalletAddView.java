/*
 * Builds a form for adding a crypto wallet: a name, an address, a coin symbol, the site for that
 * symbol, and a digits choice. Picking a symbol rebuilds the site list by keeping each site whose
 * usage entry, at the same index, equals the symbol's value. Picking a site binds the API-key
 * status widget to it, and the reported status locks or unlocks the name and address fields. A
 * site value set before its list exists is kept in pendingSite and re-applied once the list is
 * rebuilt.
 */
package ir.sellario.cryptowake2.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import ir.sellario.cryptowake2.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CustomWalletAddView extends LinearLayout implements View.OnClickListener {

    MiningEnabledListener miningListener;
    private Context context;

    private LinearLayout walletCoverFrame;

    private Spinner symbolSpinner;
    private Spinner siteSpinner;
    private Spinner digitsSpinner;

    private EditText nameEdit;
    private EditText addressEdit;

    /**
     * Labels and stored values share indexes, so getSpinner_Symbol and setSpinner_Symbols_Value
     * convert by position.
     */
    private String[] symbolEntries;
    private String[] symbolValues;
    private String[] allSiteEntries;
    /**
     * Parallel to allSiteEntries: siteUsages[i] names the symbol value that site i serves.
     */
    private String[] siteUsages;
    private String[] digitsEntries;
    /**
     * Rebuilt in place by filterSites; the site spinner's positions index into this list.
     */
    private ArrayList<String> sitesForSymbol;

    private Custom_APIKey_Status apiKeyStatus;



    public CustomWalletAddView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {

        Resources res = getResources();
        symbolEntries = res.getStringArray(R.array.wallet_symbols_list_entries);
        symbolValues = res.getStringArray(R.array.wallet_symbols_list_values);
        digitsEntries = res.getStringArray(R.array.pref_normal_digits_entries_and_values);
        sitesForSymbol = new ArrayList<>();

        allSiteEntries = res.getStringArray(R.array.site_wallet_list_all);
        siteUsages = res.getStringArray(R.array.site_wallet_list_usages);


        View mainView = inflate(context, R.layout.custom_wallet_add_child, this);
        this.context = context;

        walletCoverFrame = (LinearLayout) mainView.findViewById(R.id.custom_add_frame);
        nameEdit = (EditText) mainView.findViewById(R.id.txt_wallet_name);
        addressEdit = (EditText) mainView.findViewById(R.id.txt_wallet_address);
        symbolSpinner = (Spinner) mainView.findViewById(R.id.spinner_symbol);
        digitsSpinner = (Spinner) mainView.findViewById(R.id.spinner_digits);
        siteSpinner = (Spinner) mainView.findViewById(R.id.spinner_site);
        apiKeyStatus = (Custom_APIKey_Status) mainView.findViewById(R.id.customKeyStatus);

        apiKeyStatus.setStatusReportListener(status -> onApiKeyStatusChanged(status));


        ArrayAdapter<String> symbolAdapter = new ArrayAdapter<>(
                this.context, R.layout.spinner_item, symbolEntries);

        ArrayAdapter<String> digitsAdapter = new ArrayAdapter<>(
                this.context, R.layout.spinner_item, digitsEntries);


        setSpinner_Symbols_Adapter(symbolAdapter);
        setSpinner_Digits_Adapter(digitsAdapter);

        symbolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {


                // The rebuild must happen before the new adapter is made, because the adapter is
                // built from sitesForSymbol.
                filterSites(position);

                Log.d("AAAAAA", "<---- Spinner Changed ---->");
                ArrayAdapter<String> siteAdapter = new ArrayAdapter<>(
                        context, R.layout.spinner_item, sitesForSymbol);

                setSpinner_Sites_Adapter(siteAdapter);
                // Re-apply a site value that was set before the site list was rebuilt
                if(pendingSite.length() > 0) {
                    setSpinner_Site_Value(pendingSite);
                    pendingSite = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        siteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                // Reads the name from sitesForSymbol, which must match the list the site adapter
                // currently shows.
                String site = sitesForSymbol.get(position);

                // The status result comes back through onApiKeyStatusChanged and locks or unlocks
                // the name and address fields.
                apiKeyStatus.bindStatus(site, "CRYPTO");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });


    }


    //Callback------------------------------------------------------------------------------------


    private void onApiKeyStatusChanged(boolean connected) {
        setInputsLocked(!connected);
    }

    @Override
    public void onClick(View v) {

    }

    //Events/////////////////////////////////////////////////////////////////////////////////////


    public interface MiningEnabledListener {

    }


    //Others-------------------------------------------------------------------------------------

    private void setInputsLocked (boolean lock)
    {
        if(lock) {
            nameEdit.setEnabled(false);
            nameEdit.setHint("LOCKED");

            addressEdit.setEnabled(false);
            addressEdit.setHint("LOCKED");
        }else {
            nameEdit.setEnabled(true);
            addressEdit.setEnabled(true);
            // Resets the hint only if it still shows "LOCKED", keeping any other hint as it is.
            if (nameEdit.getHint()!= null && nameEdit.getHint().equals("LOCKED"))
                nameEdit.setHint("?");
            if (addressEdit.getHint()!= null && addressEdit.getHint().equals("LOCKED"))
                addressEdit.setHint("?");

        }
    }

    private  void  filterSites(int position)
    {

        // A negative position, as from indexOf on an unknown value, leaves the current site list
        // unchanged.
        if(position < 0) {
            return;
        }

        sitesForSymbol.clear();

        String tempSymbol = symbolValues[position];

        // Example: with siteUsages ["X","Y","X"], allSiteEntries ["s1","s2","s3"] and symbol value
        // "X", the list becomes ["s1","s3"]. siteUsages must be at least as long as
        // allSiteEntries.
        for (int i = 0; i < allSiteEntries.length; i++) {
            if (siteUsages[i].equals(tempSymbol)) {
                sitesForSymbol.add(allSiteEntries[i]);
            }
        }
    }

    //Getters------------------------------------------------------------------------------------

    public String getSpinner_Digits() {
        return digitsSpinner.getSelectedItem().toString();
    }

    public String getSpinner_Site() {
        return siteSpinner.getSelectedItem().toString();
    }

    public String getSpinner_Symbol() {
        // Maps the shown label back to its stored value by shared index; the label must be in
        // symbolEntries.
        int pos = Arrays.asList(symbolEntries).indexOf(symbolSpinner.getSelectedItem().toString());
        return symbolValues[pos];
    }

    public String getWallet_Address() {
        return addressEdit.getText().toString();
    }

    public String getWallet_Name() {
        return nameEdit.getText().toString();
    }

    //Setters------------------------------------------------------------------------------------

    public void setMiningEnabledEventListener(MiningEnabledListener listener) {
        miningListener = listener;
    }


    public void setSpinner_Digits_Adapter(SpinnerAdapter adapter) {
        digitsSpinner.setAdapter(adapter);
    }

    public void setSpinner_Digits_Array(String[] array) {
        // Only the adapter changes; setSpinner_Digits_Value still searches the resource
        // digitsEntries.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, array);
        digitsSpinner.setAdapter(adapter);
    }

    public void setSpinner_Digits_Value(String value) {
        int pos = Arrays.asList(digitsEntries).indexOf(value);
        digitsSpinner.setSelection(pos);
    }

    public void setSpinner_Pools_Array(String[] array) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, array);
        siteSpinner.setAdapter(adapter);
    }

    private String pendingSite = "";
    public void setSpinner_Site_Value(String value) {
        // Stored so the symbol listener can re-apply it after the site list is rebuilt.
        pendingSite = value;
        // Looks up the current filtered list, which setSpinner_Symbols_Value updates before this
        // call.
        int pos = sitesForSymbol.indexOf(value);
        Log.d("AAAAAA", "setSpinner_Site_Value : " + value + " Index:" + pos);

        siteSpinner.setSelection(pos);
    }


    public void setSpinner_Sites_Adapter(SpinnerAdapter adapter) {
        siteSpinner.setAdapter(adapter);
    }

    public void setSpinner_Symbols_Adapter(SpinnerAdapter adapter) {
        symbolSpinner.setAdapter(adapter);
    }

    public void setSpinner_Symbols_Array(String[] array) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, array);
        symbolSpinner.setAdapter(adapter);

    }

    public void setSpinner_Symbols_Value(String value) {
        int pos = Arrays.asList(symbolValues).indexOf(value);
        symbolSpinner.setSelection(pos);
        // Filters at once so that a following setSpinner_Site_Value finds its site in
        // sitesForSymbol.
        filterSites(pos);

    }


    public void setWallet_Address_Text(String text) {
        // A null leaves the current text unchanged rather than clearing it.
        if (text != null) addressEdit.setText(text);

    }

    public void setWallet_Name_Text(String text) {
        if (text != null) nameEdit.setText(text);

    }

    //Validation------------------------------------------------------------------------------

    public boolean isInputValid() {
        // Invalid when the symbol value is "None" or the address is shorter than 5 characters; for
        // example, "abcd" fails and "abcde" passes.
        return !(getSpinner_Symbol().equals("None") ||
                getWallet_Address().length() < 5);
    }

    public void disableWalletFrame() {
        // Only direct children of the frame are disabled; nested views keep their own enabled
        // state.
        for (int i = 0; i < walletCoverFrame.getChildCount(); i++) {
            View child = walletCoverFrame.getChildAt(i);
            child.setEnabled(false);
        }
    }


}
