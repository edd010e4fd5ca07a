/*
 * Shows one wallet balance row (name, symbol, value and provider) and keeps it current through
 * BalanceFetcher. fetch runs the fetcher on the shared thread pool with symbol, from value,
 * provider and key. onResult handles LOADING, FINISHED and ERROR with the same retry counting as
 * StockPairView. Each outcome is stored in the entry at index in SettingsStore.walletFeeds and
 * saved under "List_Object_Feeds_Wallet". Call order matters: setKeys before bind or fetch because
 * of keyType, and setStyle before bind because bind reads the stored showProvider flag.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.burnin.BalanceFetcher;
import app.font.CurrencyFormatter;
import app.font.FontLoader;
import app.settings.SettingsStore;
import com.google.gson.Gson;

import ir.sellario.cryptowake2.R;

import java.io.IOException;
import java.util.Arrays;

public class WalletView extends LinearLayout implements BalanceFetcher.ResultCallback {
    private Context context;
    private Gson helper;
    public int index; //index in SettingsStore.walletFeeds
    private String provider;
    private String name;
    private String symbol;

    /**
     * Sent to the fetcher as its second parameter, after the symbol.
     */
    private String fromValue;
    private String tag;

    private ConstraintLayout frameLayout;
    private ImageView iconView;
    private ImageView loadIconView;
    private TextView valueView;
    private TextView nameView;
    private TextView symbolView;
    private TextView siteView;
    private String keyType;
    private String apiKey;
    private boolean paused;
    private String currency;

    private CurrencyFormatter formatter;

    private boolean showProvider;
    private boolean showKeyIcon;

    /**
     * Count of ERROR callbacks since the last reset, compared with
     * SettingsStore.networkFetchRetries.
     */
    private int retries = 0;
    /**
     * Id of the last ERROR callback; while it is empty the reset check in onResult is skipped.
     */
    private String previousReqId = "";
    /**
     * Set by each fetch; decides whether LOADING starts the spinner.
     */
    private boolean loading;

    public WalletView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        formatter = new CurrencyFormatter();
        helper = new Gson();
        tag = "Custom_Wallet_View";
        final View rootView = inflate(context, R.layout.custom_wallet_view, this);
        this.context = context;
        frameLayout = rootView.findViewById(R.id.aod_wallet_custom_frame);
        iconView = rootView.findViewById(R.id.aod_wallet_icon);
        loadIconView = rootView.findViewById(R.id.aod_wallet_icon_load);
        valueView = rootView.findViewById(R.id.aod_wallet_value);
        nameView = rootView.findViewById(R.id.aod_wallet_name);
        symbolView = rootView.findViewById(R.id.aod_wallet_symbol);
        siteView = rootView.findViewById(R.id.aod_wallet_site);
    }

    private static long getCurrentTimeMiliSeconds() {
        return System.currentTimeMillis();
    }

    /**
     * Stores the current epoch milliseconds in the wallet entry through setAmount and saves the
     * whole list.
     */
    private void saveState() {
        SettingsStore.walletFeeds.get(index).setAmount(getCurrentTimeMiliSeconds());
        SettingsStore.saveObject("List_Object_Feeds_Wallet", SettingsStore.walletFeeds);
    }

    /**
     * The label takes every state; the target changes only on FINISHED, so errors keep the last
     * good balance.
     */
    private void recordStatus(String res, String stat){
        SharedPreferences settingsTemp = context.getSharedPreferences("Temporary",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingsTemp.edit();

        if (stat.equals("FINISHED")) {
            SettingsStore.walletFeeds.get(index).setTarget(res);
        }
        SettingsStore.walletFeeds.get(index).setLabel(stat);
        SettingsStore.saveObject("List_Object_Feeds_Wallet", SettingsStore.walletFeeds);
    }


    /**
     * Receives fetcher progress. FINISHED shows the balance, clears paused and saves the state.
     * ERROR retries through fetch or, once the limit is hit, shows "ERROR". recordStatus runs for
     * every state.
     */
    @Override
    public void onResult(String reqId, String stat, String res) {

        if (SettingsStore.debugLogging)
            Log.d(tag, "~~> Req_No:" + reqId + " (" + index + ") Tried:" + retries + " " + stat);

        switch (stat) {
            case "LOADING":
                if (loading) //animate only when the fetch asked for it
                    setLoading(true);
                break;
            case "FINISHED":
                setLoading(false);
                showValue(res, false, "");
                setPaused(false);
                saveState();
                break;
            case "ERROR":
                // Ids are parsed as longs. A gap larger than networkFetchMinDelay starts a fresh
                // failure run, for example 9000 - 2000 = 7000 > 5000 resets retries.
                if(!reqId.equals("") && !previousReqId.equals("") && (Long.valueOf(reqId) - Long.valueOf(previousReqId)) > SettingsStore.networkFetchMinDelay)
                    retries = 0;
                // With a limit of 2, errors seen with retries 0 and 1 retry and the third one
                // gives up.
                if(retries >= SettingsStore.networkFetchRetries) {
                    showValue(res, true, "ERROR");
                    setLoading(false);
                    saveState();
                } else {
                    showValue(res, true, "TRYING..");
                    // Retries with the same reqId, so the id gap stays zero and the counter is not
                    // reset.
                    fetch(reqId, loading);
                }
                retries++;
                // Remembered after either branch and compared with the next error's id.
                previousReqId = reqId;
        }

        recordStatus(res,stat);
    }

    /**
     * Unlike the price row, a non-positive balance is still formatted when values are not hidden;
     * only the icon visibility differs.
     */
    public void showValue(final String res,boolean error,String message){
        if(SettingsStore.debugLogging) Log.d(tag, "SAV: WALLET");
        float value;
        if(error){
            setText_Symbol(message);
        }else{
            setText_Symbol(symbol);

            if(SettingsStore.showViewOnResult) setViewVisibility(View.VISIBLE);

            try{
                // On a parse failure the symbol text becomes " ERROR!" and value 0 takes the zero
                // branch below, which shows a formatted zero with the icon hidden.
                value = Float.parseFloat(res);
            } catch (Throwable e) {
                Log.d(tag,res+" is not float.");
                setText_Symbol(" ERROR!");
                value = 0;
            }

            // The wallet icon is visible only for a positive, unhidden balance.
            if(value > 0 && !SettingsStore.hideValues) {
                setText_Val(String.valueOf(formatter.formatNumberStyled(value,currency,true)));
                setIcon_Visibility(View.VISIBLE);
            }else if(!SettingsStore.hideValues) {
                setText_Val(String.valueOf(formatter.formatNumberStyled(value,currency,true)));
                setIcon_Visibility(View.INVISIBLE);
            }else {
                setText_Val("Loading..");
                setIcon_Visibility(View.INVISIBLE);
            }
        }
    }

    /**
     * keys[0] is the API key and keys[1] its type; at least two elements are required.
     */
    public void setKeys(String[] keys){
        apiKey = keys[0];
        keyType = keys[1];
    }

    /**
     * Stores the values fetch uses and fills the name and symbol texts; it never touches the
     * wallet icon.
     */
    public void bind(final int index,final String provider,final String name,final String symbol,final String from,final String currency){
        this.provider = provider;
        this.index = index;
        this.name = name;
        this.symbol = symbol;
        this.fromValue = from;
        this.currency = currency;
        // Uses the flag stored by setStyle, so a later setStyle does not change this until bind
        // runs again.
        if(showProvider){
            siteView.setVisibility(View.VISIBLE);
            setText_Provider(provider);
        } else {
            siteView.setVisibility(GONE);
        }

        // Reads showKeyIcon and keyType, so setStyle and setKeys must come first.
        refreshKeyIcon();

        setText_Name(name);
        setText_Symbol(symbol);
    }

    /**
     * Applies font, size and colour, stores the two flags, and hides the wallet icon until
     * showValue shows it.
     */
    public void setStyle(final String fontPath, final int textSize, final int color, boolean showProvider, boolean showKeyIcon) {

        this.showKeyIcon = showKeyIcon;
        this.showProvider = showProvider;

        try	{
            final String result = Arrays.asList(getResources().getAssets().list("fonts")).toString();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        setFont(fontPath);
        setTextSizes(TypedValue.COMPLEX_UNIT_SP,textSize);
        setColor(color);
        iconView.setVisibility(View.INVISIBLE);
    }

    /**
     * loadIconView carries the spinner as its background and the key-type icon as its image, so
     * starting the spinner clears the image and stopping restores it.
     */
    public void setLoading(final boolean value) {
        Log.d(tag, "@ wallet_GetValueProcessInfo:("+ index +") ANIM:"+value);
        AnimationDrawable frameAnimation  = (AnimationDrawable) loadIconView.getBackground();

        try {
            if (value) {
                loadIconView.setVisibility(View.VISIBLE);
                loadIconView.setBackgroundResource(R.drawable.loading_t);
                // The background is read again because setBackgroundResource has just replaced it.
                frameAnimation = (AnimationDrawable) loadIconView.getBackground();
                if (frameAnimation != null && loadIconView != null) {
                    frameAnimation.start();
                    setAPIKeyIcon(false);
                }
            }else {
                if (frameAnimation != null && loadIconView != null) {
                    frameAnimation.stop();
                    // Rewinds to frame 0 so the next run starts from the beginning.
                    frameAnimation.selectDrawable(0);
                    refreshKeyIcon();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public boolean getPaused() {
        return paused;
    }

    public void refreshKeyIcon(){
        setAPIKeyIcon(showKeyIcon);
    }

    /**
     * Symbol and provider texts use half the size with integer division, for example 13 gives 6.
     */
    public void setTextSizes(final int unit,final int size) {
        nameView.setTextSize(unit, size);
        symbolView.setTextSize(unit, size /2);
        valueView.setTextSize(unit, size);
        siteView.setTextSize(unit, size /2);
    }

    /**
     * Parameter order for the fetcher is symbol, from, provider, key. When keyType is "NA" nothing
     * is fetched and the row is marked paused instead.
     */
    public void fetch(String reqId, boolean anim){
        loading = anim;

        final BalanceFetcher getData = new BalanceFetcher(context,reqId);
        getData.listener = this;

        try {
            if(!keyType.equals("NA")){
                getData.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{
                                symbol,
                                fromValue,
                                provider,
                                apiKey
                        }
                );
            }else{
                setLoading(false);
                showValue("0",true,"No API-Key!");
                setPaused(true);
                //Save result & state:
                saveState();
                // Labels the entry "???"; since the state is not FINISHED the stored balance stays
                // as it was.
                recordStatus("0","???");
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * An unlisted keyType shows icon_error; "Premium" and "NR" map to the same icon.
     */
    public void setAPIKeyIcon(boolean show){
        loadIconView.setVisibility(VISIBLE);
        if(show){
            int drawableResourceId = R.drawable.icon_error;
            switch (keyType) {
                case "NA": {
                    drawableResourceId = R.drawable.apikey_nokey;
                    break;
                }
                case "Personal": {
                    drawableResourceId = R.drawable.apikey_personal;
                    ;
                    break;
                }
                case "Premium":
                case "NR": {
                    drawableResourceId = R.drawable.apikey_premium;
                    break;
                }
            }
            loadIconView.setImageResource(drawableResourceId);
        } else {
            loadIconView.setImageResource(0);
        }
    }


    public void setColor(final int color) {
        nameView.setTextColor(color);
        symbolView.setTextColor(color);
        valueView.setTextColor(color);
        iconView.setColorFilter(color);
        loadIconView.setColorFilter(color);
        siteView.setTextColor(color);
    }

    public void setFont(final String fontPath) {
        final FontLoader face = new FontLoader();
        final Typeface tf = face.loadTypeface(context, fontPath);
        nameView.setTypeface(tf);
        symbolView.setTypeface(tf);
        valueView.setTypeface(tf);
        siteView.setTypeface(tf);
    }

    public void setIcon_Visibility(final int visibility){
        iconView.setVisibility(visibility);
    }

    /**
     * Toggles only the strike-through bit and leaves the other paint flags unchanged.
     */
    public void setPaused(boolean flag) {
        paused = flag;
        if(flag)
            valueView.setPaintFlags(valueView.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
        else
            valueView.setPaintFlags(valueView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
    }

    /**
     * 0 clears the image, 1 to 7 choose an image, and other values leave it unchanged.
     */
    public void setRefreshIcon(int state){
        switch (state) {
            case 1: loadIconView.setImageResource(R.drawable.load_c_1);break;
            case 2: loadIconView.setImageResource(R.drawable.load_c_2);break;
            case 3: loadIconView.setImageResource(R.drawable.load_c_3);break;
            case 4: loadIconView.setImageResource(R.drawable.load_c_4);break;
            case 5: loadIconView.setImageResource(R.drawable.load_c_5);break;
            case 6: loadIconView.setImageResource(R.drawable.load_c_6);break;
            case 7: loadIconView.setImageResource(R.drawable.ic_cloud_download_24);break;
            case 0: loadIconView.setImageResource(0);break;
            default: //do nothing
        }
    }

    public void setText_Name(final String text){
        nameView.setText(text);
    }

    public void setText_Provider(final String text){
        siteView.setText(text);
    }

    public void setText_Symbol(final String text){
        symbolView.setText(text);
    }

    public void setText_Val(final String text){
        valueView.setText(text);
    }

    /**
     * The provider text and the icons keep their own visibility.
     */
    public void setViewVisibility(final int visibility) {
        frameLayout.setVisibility(visibility);
        nameView.setVisibility(visibility);
        symbolView.setVisibility(visibility);
        valueView.setVisibility(visibility);
    }
}
