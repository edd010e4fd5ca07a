/*
 * A form row where the user enters an API key for a named provider. One button opens the provider
 * name as a web address and the other clears the key field. Callers fill the row through the
 * setters, which ignore null, and read the two text values back with the getters.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.sellario.cryptowake2.R;

@SuppressWarnings("FieldCanBeLocal")
public class CustomApiKeyView extends LinearLayout implements View.OnClickListener {
    MiningEnabledEventListener miningEnabledListener;
    private LinearLayout contentFrame;

    private ImageButton getKeyButton;
    private ImageButton deleteKeyButton;

    private TextView providerNameText;
    private EditText apiKeyText;
    private Context context;

    public CustomApiKeyView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates the layout into this view itself, so the child lookups that follow search the
     * view's own subtree.
     */
    private void init(Context context) {
        View view = inflate(context, R.layout.custom_api_key_add_child, this);

        this.context = context;

        contentFrame = view.findViewById(R.id.custom_add_frame);

       providerNameText = view.findViewById(R.id.txt_provider_name);
        apiKeyText = view.findViewById(R.id.txt_apikey);

        getKeyButton = view.findViewById(R.id.get_apikey);
        deleteKeyButton = view.findViewById(R.id.delete_content);

        getKeyButton.setOnClickListener(this);
        deleteKeyButton.setOnClickListener(this);
    }

    public String getAPIKey_Value() {return apiKeyText.getText().toString();}
    public String getAPI_Provider_Name() {return providerNameText.getText().toString();}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_apikey:
                String url = "http://" + providerNameText.getText().toString();

                Intent i = new Intent(Intent.ACTION_VIEW);

                i.setData(Uri.parse(url));

                context.startActivity(i);
                break;

            case R.id.delete_content:
                // Clears only the key; the provider name stays as it was.
                apiKeyText.setText("");

                break;
        }
    }

    public void setAPIKey_Hint(String keyHint) {if (keyHint != null) {apiKeyText.setHint(keyHint);}}

    public void setAPIKey_Text(String keyText) {if (keyText != null) {apiKeyText.setText(keyText);}}

    public void setAPI_Provider_Text(String keyText) {if (keyText != null) {providerNameText.setText(keyText);}}

    /**
     * Only stores the listener; nothing in this class invokes it.
     */
    public void setMiningEnabledEventListener(MiningEnabledEventListener miningEnabledListener) {
        this.miningEnabledListener = miningEnabledListener;
    }

    public interface MiningEnabledEventListener {
    }
}
