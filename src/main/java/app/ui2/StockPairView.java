/*
 * Shows one from/to price pair as a row of text views and keeps it current through StockTask.
 * fetch starts a StockTask on the shared thread pool, and the task reports back through onResult
 * with LOADING, FINISHED or ERROR. An ERROR calls fetch again until the retry limit in
 * SettingsStore is reached. Every outcome is written into the entry at index in
 * SettingsStore.stockFeeds, and the whole list is saved under "List_Object_Feeds_Stock". setKeys
 * must run before bind, fetch or setAPIKeyIcon, because they read keyType. setStyle supplies the
 * showKeyIcon flag that refreshKeyIcon reads.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.content.ContextCompat;
import app.burnin.StockTask;
import app.font.CurrencyFormatter;
import app.font.FontLoader;
import app.settings.SettingsStore;
import com.google.gson.Gson;

import ir.sellario.cryptowake2.R;

import java.io.IOException;
import java.util.Arrays;

public class StockPairView extends LinearLayout implements StockTask.StockCallback {
    private Context context;
    private Gson helper;
    public int index; //index in SettingsStore.stockFeeds
    private String tag;

    private ConstraintLayout frameLayout;
    private ImageView iconView;
    private ImageView loadIconView;
    private TextView fromView;
    private TextView toView;
    private TextView valueView;
    private TextView providerView;


    private String provider;
    private String apiKey;
    private String keyType;
    private String fromValue;
    private String toValue;
    private String currency;

    /**
     * True after a fetch that was skipped for lack of a key; setPaused shows it by striking
     * through the value text.
     */
    private boolean paused;
    private CurrencyFormatter formatter;

    /**
     * Previous parsed value, used by showValue to pick the higher or lower colour when dynamic
     * colouring is on.
     */
    private Float lastValue;

    /**
     * Count of ERROR callbacks since the last reset; it is compared with
     * SettingsStore.networkFetchRetries.
     */
    private int retries = 0;
    /**
     * Request id of the last ERROR callback. While it is empty the retry-reset check in onResult
     * is skipped.
     */
    private String previousReqId = "";
    /**
     * Set by each fetch; decides whether a LOADING callback starts the spinner.
     */
    private boolean loading;

    private boolean showProvider;
    private boolean showKeyIcon;

    public StockPairView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        formatter = new CurrencyFormatter();
        helper = new Gson();
        tag = this.getClass().getSimpleName();
        final View rootView = inflate(context, R.layout.custom_feeds_pair_view, this);
        this.context = context;
        frameLayout = rootView.findViewById(R.id.aod_pair_custom_frame);
        iconView = rootView.findViewById(R.id.aod_icon);
        loadIconView = rootView.findViewById(R.id.aod_icon_load);
        fromView = rootView.findViewById(R.id.aod_text);
        toView = rootView.findViewById(R.id.aod_to);
        valueView = rootView.findViewById(R.id.aod_val);
        providerView = rootView.findViewById(R.id.aod_provider);
    }

    private static long getCurrentTimeMiliSeconds() {
        return System.currentTimeMillis();
    }

    /**
     * Stores the current epoch milliseconds in the feed entry through setAmount, then saves the
     * whole feed list.
     */
    private void saveState() {
        SettingsStore.stockFeeds.get(index).setAmount(getCurrentTimeMiliSeconds());
        SettingsStore.saveObject("List_Object_Feeds_Stock", SettingsStore.stockFeeds);
    }

    /**
     * The label always receives the latest state, but the target only receives the result on
     * FINISHED, so an error keeps the last good result stored.
     */
    private void recordStatus(String res, String stat){
        if (stat.equals("FINISHED")) {
            SettingsStore.stockFeeds.get(index).setTarget(res);
        }
        SettingsStore.stockFeeds.get(index).setLabel(stat);
        SettingsStore.saveObject("List_Object_Feeds_Stock", SettingsStore.stockFeeds);
    }

    /**
     * Receives StockTask progress. FINISHED shows the value, clears the paused mark and saves the
     * state. ERROR either retries or gives up. recordStatus runs after every state, LOADING
     * included.
     */
    @Override
    public void onResult(String reqId,String state,String res,int code) {

        if(SettingsStore.debugLogging) Log.d(tag,"~~> Req_No:"+reqId+" ("+index+") Tried:"+retries+" "+state+" Res:"+res+" Error:"+code);

        Log.e("SYNC_STATE","OUTPUT:"+state+" RETRIES:"+ retries + " REQ#" + reqId + " REQ_OLD# " + previousReqId);

        switch(state) {
            case "LOADING":
                if (loading) //animate only when the fetch asked for it
                    setLoading(true);
                break;
            case "FINISHED":
                setLoading(false);
                showValue(res,false,"");
                setPaused(false);
                saveState();
                break;
            case "ERROR":
                // Ids are parsed as longs, so non-empty ids must be numeric. If the new id exceeds
                // the previous one by more than networkFetchMinDelay, the error counts as a fresh
                // failure run: for example, 7000 - 1000 = 6000 > 5000 resets retries to 0.
                if(!reqId.equals("") && !previousReqId.equals("") && (Long.valueOf(reqId) - Long.valueOf(previousReqId)) > SettingsStore.networkFetchMinDelay)
                    retries = 0;
                // With networkFetchRetries at 3, errors seen with retries 0, 1 and 2 retry; the
                // next error, with retries at 3, shows "ERROR" and saves the state.
                if(retries >= SettingsStore.networkFetchRetries) {
                    showValue(res, true, "ERROR");
                    setLoading(false);
                    saveState();
                } else {
                    showValue(res, true, "TRYING..");
                    // The retry reuses the same reqId, so the next error's id gap is zero and the
                    // counter keeps climbing instead of resetting.
                    fetch(reqId, loading);
                }
                // Incremented in both branches, so after the limit it keeps growing until a large
                // id gap resets it.
                retries++;
                previousReqId = reqId;
        }
        recordStatus(res,state);
    }

    /**
     * On error only the "to" text changes, to the message, and the value text keeps whatever it
     * showed before.
     */
    public void showValue(String val,boolean error,String message) {
        if(SettingsStore.debugLogging) Log.d(tag,"SAV: STOCK");
        float value = 0;
        Log.d(tag,"Stockval:"+val);
        if(error) {
            setText_To(message);
        } else {
            setText_To(toValue);

            if(SettingsStore.showViewOnResult) setViewVisibility(View.VISIBLE);

            try {
                // Unparseable text leaves value at 0, which the check below turns into
                // "Loading..".
                value = Float.parseFloat(val);
            } catch (Throwable e) {
                Log.d(tag, val + " is not float.");
            }

            // Zero, a negative value or hideValues all show "Loading.." instead of a number.
            if (value > 0 && !SettingsStore.hideValues)
                setVal_Text(String.valueOf(formatter.formatNumberStyled(value, currency, true)));
            else
                setVal_Text("Loading..");

            if (SettingsStore.feedsDynamicColor) {
                try {
                    // Equal values keep the current colour; only a rise or fall changes it.
                    if (lastValue < value)
                        setColor(ContextCompat.getColor(context, R.color.colorValHigh));
                    if (lastValue > value)
                        setColor(ContextCompat.getColor(context, R.color.colorValLow));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Updated only while dynamic colouring is on, so turning it on later compares
                // against an older value.
                lastValue = value;
            }
        }
    }

    /**
     * keys[0] is the API key and keys[1] its type; the array needs at least two elements.
     */
    public void setKeys(String[] keys){
        apiKey = keys[0];
        keyType = keys[1];
    }

    /**
     * The showProvider argument decides the provider text here, separately from the flag stored by
     * setStyle.
     */
    public void bind(final int index,final String provider,final String from,final String to,final String currency,final boolean iconVisibility,final boolean showProvider){
        this.index = index;
        this.provider = provider;

        fromValue = from;
        toValue = to;
        this.currency = currency;

        setText_From(from);
        setText_To(to);

        if(showProvider){
            providerView.setVisibility(View.VISIBLE);
            setText_Provider(provider);
        } else {
            providerView.setVisibility(GONE);
        }

        // Reads showKeyIcon and keyType, so setStyle and setKeys have to come first.
        refreshKeyIcon();

        // Only shows the chart icon; passing false leaves the icon as it is, for example hidden by
        // setStyle.
        if(iconVisibility){
            setIcon_Resource(getResources().getDrawable(R.drawable.icon_chart1));
            setIcon_Visibility(VISIBLE);
        }

    }


    /**
     * Applies the font, the size and the colour, then hides the chart icon; bind can show it
     * again.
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
     * The spinner runs as the background of loadIconView, while the key-type icon is its image, so
     * starting clears the image and stopping restores it.
     */
    public void setLoading(final boolean value) {
        AnimationDrawable frameAnimation  = (AnimationDrawable) loadIconView.getBackground();
        try {
            if (value) {
                // setBackgroundResource replaces the drawable, so the background is read again
                // before it is started.
                loadIconView.setBackgroundResource(R.drawable.loading_t);
                frameAnimation = (AnimationDrawable) loadIconView.getBackground();
                loadIconView.setVisibility(View.VISIBLE);
                if (loadIconView != null) {
                    Log.d("ANIM:", "START");
                    frameAnimation.start();
                    setAPIKeyIcon(false);
                }
            }else {
                if (frameAnimation != null && loadIconView != null) {
                    Log.d("ANIM:", "STOP");
                    frameAnimation.stop();
                    // Rewinds to the first frame so a later start begins from the beginning.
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
     * Secondary texts use half the size with integer division, for example 15 gives 7.
     */
    public void setTextSizes(final int unit,final int size) {
        fromView.setTextSize(unit, size);
        toView.setTextSize(unit, size /2);
        valueView.setTextSize(unit, size);
        providerView.setTextSize(unit, size /2);
    }

    /**
     * When keyType is "NA", no task runs: the view shows "No API-Key!", is marked paused and its
     * time is saved. Otherwise the task gets provider, from, to and key in that order.
     */
    public void fetch(String reqId,boolean anim){
        loading = anim;

        final StockTask getData = new StockTask(context,reqId);
        getData.listener = this;

        try {
            if(!keyType.equals("NA")){
                getData.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{
                                provider,
                                fromValue,
                                toValue,
                                apiKey
                        }
                );
            }else{
                setLoading(false);
                showValue("0",true,"No API-Key!");
                setPaused(true);
                //Save result & state:
                saveState();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Any keyType other than the ones listed shows icon_error; "Premium" and "NR" share one icon.
     */
    public void setAPIKeyIcon(boolean show){
        loadIconView.setVisibility(VISIBLE);
        if(show){
            int drawableResourceId = R.drawable.icon_error;
            switch (keyType) {
                case "NA": { drawableResourceId = R.drawable.apikey_nokey; break; }
                case "Personal": { drawableResourceId = R.drawable.apikey_personal;; break; }
                case "Premium":
                case "NR": { drawableResourceId = R.drawable.apikey_premium; break; }
            }
            loadIconView.setImageResource(drawableResourceId);
        } else {
            loadIconView.setImageResource(0);
        }
    }

    public void setColor(final int color) {
        fromView.setTextColor(color);
        toView.setTextColor(color);
        valueView.setTextColor(color);
        providerView.setTextColor(color);
        iconView.setColorFilter(color);
        loadIconView.setColorFilter(color);
    }

    public void setFont(final String fontPath) {
        final FontLoader face = new FontLoader();
        final Typeface tf = face.loadTypeface(context, fontPath);
        fromView.setTypeface(tf);
        toView.setTypeface(tf);
        valueView.setTypeface(tf);
        providerView.setTypeface(tf);
    }

    public void setIcon_Resource(final Drawable ic){
        iconView.setImageDrawable(ic);
    }

    public void setIcon_Visibility(final int visibility){
        iconView.setVisibility(visibility);
    }

    /**
     * Sets or clears only the strike-through bit and leaves the other paint flags as they are.
     */
    public void setPaused(boolean flag) {
        paused = flag;
        if(flag)
            valueView.setPaintFlags(valueView.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
        else
            valueView.setPaintFlags(valueView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
    }

    /**
     * 0 clears the image, 1 to 7 choose an image, and any other value leaves the current one.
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

    public void setText_From(final String text){
        fromView.setText(text);
    }

    public void setText_Provider(final String text){
        providerView.setText(text);
    }

    public void setText_To(final String text){
        toView.setText(text);
    }

    public void setVal_Text(final String text){
        valueView.setText(text);
    }

    /**
     * The provider text and both icons keep their own visibility.
     */
    public void setViewVisibility(final int visibility) {
        frameLayout.setVisibility(visibility);
        fromView.setVisibility(visibility);
        toView.setVisibility(visibility);
        valueView.setVisibility(visibility);
    }
}
