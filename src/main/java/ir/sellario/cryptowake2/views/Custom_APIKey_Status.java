/*
 * Shows whether an API key is available for a given use and sends taps to the key-entry or
 * purchase screens. bindStatus asks AppUtils.getApiKeyByType for the key's status, picks the text,
 * icon and background for it, then reports true or false to the optional listener. It also stores
 * the key, the use tag and a pack name, which onClick later puts into the intent it starts. Until
 * bindStatus has run, those fields are null and a tap passes null extras.
 */
package ir.sellario.cryptowake2.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.font.AppUtils;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;
import ir.sellario.cryptowake2.main.Add_API_Keys_Activity;

public class Custom_APIKey_Status extends LinearLayout implements View.OnClickListener {
    Context context;
    StatusReportListener statusListener;

    LinearLayout mainContainer;
    ConstraintLayout secondContainer, thirdContainer;
    View rootView;
    TextView statusText;
    ImageView statusIcon;

    String usage, apiKey, packName;

    public Custom_APIKey_Status(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflating with this as the parent attaches the layout's views to this LinearLayout, so
        // the findViewById calls below search that tree.
        rootView = inflate(context, R.layout.custom_apikey_status, this);

        mainContainer = rootView.findViewById(R.id.status_container_main);
        secondContainer = rootView.findViewById(R.id.status_container_second);
        thirdContainer = rootView.findViewById(R.id.status_container_third);
        statusText = rootView.findViewById(R.id.status_text);
        statusIcon = rootView.findViewById(R.id.status_icon);
        secondContainer.setOnClickListener(this);
        thirdContainer.setOnClickListener(this);
    }

    /**
     * useTag must not be null, since a Java switch on a null String throws NullPointerException.
     */
    public void bindStatus(String requestedApiKey, String useTag) {
        this.apiKey = requestedApiKey;
        this.usage = useTag;

        // FORECAST and WEATHER share WEATHER_PACK. A tag not listed leaves packName as it was,
        // null or the value from an earlier bind.
        switch (useTag) {
            case "FX":
                packName = "FX_PACK";
                break;
            case "FORECAST":
            case "WEATHER":
                packName = "WEATHER_PACK";
                break;
            case "STOCK":
                packName = "STOCK_PACK";
                break;
            case "CRYPTO":
                packName = "CRYPTO_PACK";
                break;
        }

        // Starts false, so a status of NA or an unknown status reports false. Premium, Personal
        // and NR set it to true.
        boolean status = false;
        String message = "";
        String requestStatus = "";
        // Only result[1] picks the display below. result[0] is logged here and nowhere else.
        String[] result = AppUtils.getApiKeyByType(requestedApiKey, true, 0, useTag);
        Log.d("APIKEY>", "Key:" + result[0] + " Status:" + result[1]);
        requestStatus = result[1];
        // These defaults stay for an unknown status, which gets the key icon on the red
        // background. thirdContainer's visibility is left as the last bind set it.
        Drawable icon = context.getResources().getDrawable(R.drawable.ic_key_24);
        Drawable btnDraw = context.getResources().getDrawable(R.drawable.button_selected_red);
        switch (requestStatus) {
            case "Premium":
                // Premium and NR hide the purchase container, while Personal and NA show it.
                thirdContainer.setVisibility(View.GONE);
                message = "Premium API-Key Available";
                icon = context.getResources().getDrawable(R.drawable.ic_baseline_star_24);
                btnDraw = context.getResources().getDrawable(R.drawable.button_selected_cyan);
                status = true;
                break;
            case "Personal":
                thirdContainer.setVisibility(View.VISIBLE);
                message = "Personal API-Key Available";
                btnDraw = context.getResources().getDrawable(R.drawable.button_selected_green);
                icon = context.getResources().getDrawable(R.drawable.ic_key_24);
                status = true;
                break;
            case "NA":
                thirdContainer.setVisibility(View.VISIBLE);
                message = "API-Key not found! (" + requestedApiKey + ") Tap to add";
                btnDraw = context.getResources().getDrawable(R.drawable.button_selected_red);
                icon = context.getResources().getDrawable(R.drawable.ic_baseline_warning_24);
                break;
            case "NR":
                thirdContainer.setVisibility(View.GONE);
                message = "API-Key not required";
                btnDraw = context.getResources().getDrawable(R.drawable.button_selected_gray);
                icon = context.getResources().getDrawable(R.drawable.c_ok);
                status = true;
                break;
            default:
                message = "Unknown Status";
                break;
        }
        statusText.setText(message);
        statusIcon.setImageDrawable(icon);
        secondContainer.setBackground(btnDraw);
        // Reports only if the listener was set before this call, and it reports again on every
        // bind.
        if(statusListener != null) {
            statusListener.onStatusReported(status);
        }
    }

    @Override
    public void onClick(View view) {
        Intent i = null;
        // The second container opens key entry for the bound key and use. The third opens the
        // purchase list with the pack chosen in bindStatus.
        switch (view.getId()) {
            case R.id.status_container_second:
                i = new Intent(context, Add_API_Keys_Activity.class);
                i.putExtra("SELECTED", apiKey);
                i.putExtra("USAGE", usage);
                break;
            case R.id.status_container_third:
                i = new Intent(context, PurchaseListActivity.class);
                i.putExtra("SELECTED", packName);
                break;
        }
        if (i != null) context.startActivity(i);
    }

    public void setStatusReportListener(StatusReportListener listener){
        statusListener = listener;
    }

    public interface StatusReportListener{
        void onStatusReported(boolean status);
    }
}
