/*
 * Shows one mining feed as a single styled line with a loading or key icon, starts fetches through
 * MiningTask and handles the results that come back through onResult. Callers call applyStyle
 * first, because bind reads the site flag it sets; setKeys must come before the key icon is shown.
 * Then bind supplies the index and feed details, and fetch starts a request. Each result is
 * written into the SettingsStore.miningFeeds entry at miningIndex and the whole list is saved.
 * ERROR results start another fetch until the retry count reaches
 * SettingsStore.networkFetchRetries.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.burnin.MiningTask;
import app.font.CurrencyFormatter;
import app.font.FontLoader;
import app.settings.SettingsStore;
import com.google.gson.Gson;

import ir.sellario.cryptowake2.R;

import java.io.IOException;
import java.util.Arrays;

/**
 * One row showing a mining feed. It fetches through MiningTask and writes each result back to
 * SettingsStore.miningFeeds at miningIndex.
 */
public class CustomMiningView extends LinearLayout implements MiningTask.MiningCallback
{
    private String tag;

    private ImageView iconLoad       ;
    private ImageView icon           ;
    private TextView valueText       ;
    private TextView siteText        ;
    private ConstraintLayout frame   ;
    /**
     * Set by applyStyle; bind reads siteVisible and refreshApiKeyIcon reads keyIconVisible.
     */
    private boolean siteVisible      ;
    private boolean keyIconVisible   ;
    private String  keyStatus        ;
    /**
     * Selects the key icon drawable in setAPIKeyIcon; it is null until setKeys runs.
     */
    private String  keyType          ;
    private Context context          ;
    /**
     * Must be a valid index into SettingsStore.miningFeeds before any callback arrives; bind sets
     * it.
     */
    public int miningIndex           ;
    /**
     * Set by bind. unit, pool and site are passed to MiningTask in that order, and label, symbol
     * and unit go into the text built by setRateText.
     */
    private String label             ;
    private String unit              ;
    private String pool              ;
    private String symbol            ;
    private String site              ;
    /**
     * Mirrors the strikethrough state that setPaused applies to the value text.
     */
    private boolean paused           ;
    /**
     * Copied from the last fetch call. It decides whether LOADING results start the animation and
     * is passed on to retry fetches.
     */
    private boolean loading          ;
    private CurrencyFormatter formatter      ;
    private Gson processInfo    ;
    /**
     * Request number of the previous ERROR, empty until the first one; compared with the next
     * error's number to decide whether the retry count resets.
     */
    private String lastRequestNo     = "";
    /**
     * Counts ERROR results since the last reset; it only resets when two error request numbers are
     * more than networkFetchMinDelay apart.
     */
    private int tryCount             =  0;

    public CustomMiningView(Context context) {
        super(context);
        init(context);
    }

    //----------------------------------------------------------------------------------------------
    private void init(Context context) {
        formatter          = new CurrencyFormatter();
        processInfo        = new Gson();
        tag                = "Custom_Mining_View";

        View view = inflate(context,R.layout.custom_mining_view , this);
        this.context = context;

        frame       = view.findViewById(R.id.aod_mining_custom_frame);
        iconLoad    = view.findViewById(R.id.aod_mining_icon_load);
        icon        = view.findViewById(R.id.aod_mining_icon);
        valueText   = view.findViewById(R.id.aod_mining_name);
        siteText    = view.findViewById(R.id.aod_mining_site);

    }
    //----------------------------------------------------------------------------------------------
    private static long getCurrentTimeMiliSeconds() {
        return System.currentTimeMillis();
    }
    //----------------------------------------------------------------------------------------------
    private void persistFeed()
    {
        // The current epoch time in milliseconds is stored in the feed's amount field, then the
        // list is saved under the same key that updateFeed uses.
        SettingsStore.miningFeeds.get(miningIndex).setAmount(CustomMiningView.getCurrentTimeMiliSeconds());
        SettingsStore.saveObject("List_Object_Feeds_Mining", SettingsStore.miningFeeds);
    }
    //----------------------------------------------------------------------------------------------
    private void updateFeed(String balance, String rate, String avg, String state)
    {
        // Only FINISHED results overwrite the stored balance, rate and average; the state label is
        // always written. A LOADING or ERROR result therefore keeps the previous numbers but
        // records the latest state.
        if (state.equals("FINISHED"))
        {
            SettingsStore.miningFeeds.get(miningIndex).setCloseValue(balance);
            SettingsStore.miningFeeds.get(miningIndex).setHighValue(rate   );
            SettingsStore.miningFeeds.get(miningIndex).setLowValue(avg    );
        }
        SettingsStore.miningFeeds.get(miningIndex).setLabel(state  );
        SettingsStore.saveObject("List_Object_Feeds_Mining", SettingsStore.miningFeeds);
    }
    //==============================================================================================
    // CALLBACK
    //----------------------------------------------------------------------------------------------
    @Override
    public void onResult(String reqNo, String result, String balance, String rate, String avg)
    {
        if (SettingsStore.debugLogging) Log.d(tag, "~~> Req_No:" + reqNo +" ("+miningIndex+") Tried:"+tryCount+" "+result);

        switch (result)
        {
            case "LOADING":
                // LOADING starts the animation only if the fetch was started with loading set to
                // true.
                if (loading)
                {
                    setLoading(true);
                }
                break;
            case "FINISHED":
                // The animation stops first, because stopping it restores the key icon before the
                // new values are shown.
                setLoading(false);
                updateDisplay(balance, rate,avg, false,"");
                setPaused(false);
                persistFeed();
                break;
            case "ERROR":
                // Reset the retry counter when the previous request is far enough behind
                if (!reqNo.equals("") && !lastRequestNo.equals(""))
                {
                    Long currentReqNo = Long.valueOf(reqNo);
                    Long lastReqNo    = Long.valueOf(lastRequestNo);
                    if (currentReqNo - lastReqNo > SettingsStore.networkFetchMinDelay) {
                        tryCount = 0;
                    }
                }

                // Retries reuse the same reqNo, so the difference inside one retry chain is 0 and
                // never resets the count. For example, with networkFetchRetries at 3, errors at
                // tryCount 0, 1 and 2 show "TRYING.." and fetch again, and the error at 3 shows
                // "ERROR" and stops.
                if (tryCount >= SettingsStore.networkFetchRetries) {
                    updateDisplay(balance,rate,avg,true, "ERROR");
                    setLoading(false);
                    persistFeed();
                } else {
                    updateDisplay(balance,rate,avg,true, "TRYING..");
                    fetch(reqNo,loading);
                }
                // The count increases after both branches, so it goes past the limit after the
                // final error.
                tryCount++;
                lastRequestNo = reqNo;

                break;
            default:
                break;
        }
        // Runs for every result string, including unknown ones, which are stored as the label.
        // FINISHED and final ERROR results are therefore saved twice: once by persistFeed and once
        // here.
        updateFeed(balance,rate,avg,result);
    }


    // DISPLAY //
    //----------------------------------------------------------------------------------------------
    public void updateDisplay(String balance, String rate, String avg, boolean isError, String errorMsg)
    {
        if (SettingsStore.debugLogging) Log.d(tag,"SAV: MINING");

        if (isError) {
            // An empty message, as bind passes, clears the value text.
            setText(errorMsg);
        } else {
            // This flag can only make the row visible; it never hides it.
            if (SettingsStore.showViewOnResult) {
                setMining_Visibility(VISIBLE);
            }
            try {
                // All three strings are parsed before anything is shown, so one non-numeric value
                // sends all of them to the catch, which shows zeros even when hideValues is set.
                float b = Float.parseFloat(balance);
                float r = Float.parseFloat(rate   );
                float a = Float.parseFloat(avg    );
                if (!SettingsStore.hideValues)
                {
                    setRateText(b,r,a);
                } else {
                    setText("Loading..");
                }

                // The value icon appears only for a positive balance; zero or a negative balance
                // hides it.
                if (b > 0) {
                    setIcon_Visibility(VISIBLE);
                } else {
                    setIcon_Visibility(INVISIBLE);
                }

            } catch (Throwable e)
            {
                Log.d(tag, "Mining values are not float.");
                setRateText(0,0,0);
                setIcon_Visibility(INVISIBLE);
            }
        }
    }
    //==============================================================================================
    public void setKeys(String[] keys)
    {
        // keys must have at least two elements, in the order status then type.
        this.keyStatus = keys[0];
        this.keyType   = keys[1];
    }
    //----------------------------------------------------------------------------------------------
    public void bind(int index, String label,String unit,String pool, String symbol,String site)
    {
        this.miningIndex = index;
        this.label  = label;
        this.unit   = unit;
        this.pool   = pool;
        this.symbol = symbol;
        this.site   = site;

        // siteVisible comes from applyStyle, so applyStyle has to run before bind for the site
        // line to be shown.
        if (siteVisible)
        {
            siteText.setVisibility(VISIBLE);
            setText_Site(site);
        } else {
            siteText.setVisibility(GONE);
        }

        refreshApiKeyIcon();
        // Starts with blank text through the error path until the first result arrives.
        updateDisplay("0","0","0", true,"");
    }
    //----------------------------------------------------------------------------------------------
    public void applyStyle(String fontName, int textSize, int textColor, boolean showSite, boolean showKeyIcon)
    {
        keyIconVisible = showKeyIcon;
        siteVisible    = showSite;

        try {
            Arrays.asList(getResources().getAssets().list("fonts")).toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        setFont(fontName);
        setTextSizes(TypedValue.COMPLEX_UNIT_SP, textSize);
        setColor(textColor);
        // The value icon stays hidden until updateDisplay sees a positive balance.
        icon.setVisibility(INVISIBLE);
    }
    //----------------------------------------------------------------------------------------------
    public void setLoading(boolean anim)
    {
        Log.d( tag, "@ mining_GetValueProcessInfo:(" + miningIndex + ") ANIM:" + anim);

        AnimationDrawable frameAnimation = (AnimationDrawable) iconLoad.getBackground();
        try {
            if (anim) {
                iconLoad.setVisibility(VISIBLE);
                iconLoad.setBackgroundResource(R.drawable.loading_t);
                // The drawable is read again because setBackgroundResource replaces the background
                // with a new animation instance.
                frameAnimation = (AnimationDrawable) iconLoad.getBackground();
                if (frameAnimation!=null && iconLoad!=null)
                {
                    frameAnimation.start();
                    // The key image is cleared while animating so it does not sit over the
                    // animated background.
                    setAPIKeyIcon(false);
                }
            } else {
                if (frameAnimation!=null && iconLoad!=null) {
                    frameAnimation.stop();
                    // Rewinds to the first frame, then shows the key image again if keyIconVisible
                    // is set.
                    frameAnimation.selectDrawable(0);
                    refreshApiKeyIcon();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //----------------------------------------------------------------------------------------------
    public boolean getPaused() {
        return paused;
    }
    //----------------------------------------------------------------------------------------------
    public void refreshApiKeyIcon()
    {
        setAPIKeyIcon(keyIconVisible);
    }
    //----------------------------------------------------------------------------------------------
    public void setTextSizes(int unit, int size)
    {
        valueText.setTextSize(unit, size  );
        // The site text is half size with integer division, so a size of 15 gives 7.
        siteText.setTextSize (unit, size/2);
    }
    //----------------------------------------------------------------------------------------------
    public void setRateText(float b, float r, float a)
    {
        String balance = formatter.formatNumber(b,"0");
        String rate    = formatter.formatNumber(r, "0");
        String avg     = formatter.formatNumberStyled(a,symbol,true);
        // The text has no space before "Rate" or "AVG", and the unit follows the average directly.
        String s  = label + " " + balance + "Rate " + rate + "AVG " + avg + unit;

        SpannableString spanString = new SpannableString(s);

        // Span boundaries are computed from segment lengths: 5 for "Rate " and 4 for "AVG ". For
        // example, label "A", balance "12", rate "3", average "0.5" and unit "MH" give "A 12Rate
        // 3AVG 0.5MH", with boundaries 0, 2, 4, 9, 10, 14, 17 and 19, where 19 is the full length.
        int anchorA = 0 ;
        int anchorB = anchorA + label.length() + 1;
        int anchorC = anchorB + balance.length();
        int anchorD = anchorC + 5;
        int anchorE = anchorD + rate.length();
        int anchorF = anchorE + 4;
        int anchorG = anchorF + avg.length();
        int anchorH = anchorG + unit.length();

        spanString.setSpan(new RelativeSizeSpan(1.0f), anchorA, anchorB, 0);
        spanString.setSpan(new RelativeSizeSpan(1.0f), anchorB, anchorC, 0);
        // The "Rate " and "AVG " captions and the unit are drawn at half size; the label and the
        // numbers are drawn at full size.
        spanString.setSpan(new RelativeSizeSpan(0.5f), anchorC, anchorD, 0);
        spanString.setSpan(new RelativeSizeSpan(1.0f), anchorD, anchorE, 0);
        spanString.setSpan(new RelativeSizeSpan(0.5f), anchorE, anchorF, 0);
        spanString.setSpan(new RelativeSizeSpan(1.0f), anchorF, anchorG, 0);
        spanString.setSpan(new RelativeSizeSpan(0.5f), anchorG, anchorH, 0);

        valueText.setText(spanString);

    }
    //----------------------------------------------------------------------------------------------
    public void fetch(String reqNo, boolean loading)
    {
        this.loading = loading;

        // Each fetch uses a new task whose listener is this view, so its results come back through
        // onResult.
        MiningTask miningTask = new MiningTask(context, reqNo);
        miningTask.listener = this;
        Exception exception;
        try {
            // The thread pool executor lets several rows fetch at the same time instead of queuing
            // on the serial default executor.
            miningTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{this.unit, this.pool, this.site});
        } catch (Exception e) {
            exception = e;
            exception.printStackTrace();
        }
    }
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }
    //----------------------------------------------------------------------------------------------
    public void setAPIKeyIcon(boolean showIcon)
    {
        // The loader image view is made visible even when its image is being cleared.
        iconLoad.setVisibility(VISIBLE);
        Log.d("LOADERICON" , keyType);
        if (showIcon)
        {
            int drawableID;
            // "NR" uses the same drawable as "Premium", and unrecognised types show the error
            // icon. A null keyType throws here, so setKeys must run before any call that shows the
            // icon.
            switch (keyType)
            {
                case "Personal":
                    drawableID = R.drawable.apikey_personal;
                    break;
                case "Premium":
                    drawableID = R.drawable.apikey_premium;
                    break;
                case "NR":
                    drawableID = R.drawable.apikey_premium;
                    break;
                case "NA":
                    drawableID = R.drawable.apikey_nokey;
                    break;
                default:
                    drawableID = R.drawable.icon_error;
                    break;
            }
            iconLoad.setImageResource(drawableID);
        } else {
            iconLoad.setImageResource(0);
        }
    }
    //----------------------------------------------------------------------------------------------
    public void setColor(int color)
    {
        valueText.setTextColor(color);
        siteText.setTextColor(color);

        // Tints both icons with the same colour as the text.
        icon.setColorFilter(color);
        iconLoad.setColorFilter(color);
    }
    //----------------------------------------------------------------------------------------------
    public void setFont(String font)
    {
        FontLoader fontLoader = new FontLoader();
        Typeface typeface  = fontLoader.loadTypeface( context , font);

        valueText.setTypeface(typeface);
        siteText.setTypeface (typeface);

    }
    //----------------------------------------------------------------------------------------------
    public void setIcon_Visibility(int visibility)
    {
        icon.setVisibility(visibility);
    }
    //----------------------------------------------------------------------------------------------
    public void setMining_Visibility(int visibility)
    {
        frame.setVisibility(visibility);
        valueText.setVisibility(visibility);
        siteText .setVisibility(visibility);
    }
    //----------------------------------------------------------------------------------------------
    public void setPaused(boolean status)
    {
        paused=status;

        if (status) {
            // OR adds the strikethrough bit, and AND with its complement removes it, leaving all
            // other paint flags unchanged.
            valueText.setPaintFlags(valueText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            valueText.setPaintFlags(valueText.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }
    //----------------------------------------------------------------------------------------------
    public void setRefreshIcon(int number)
    {
        // 0 clears the image, 1 to 6 show progress images, 7 shows the download icon, and any
        // other number leaves the current image in place.
        switch (number)
        {
            case 0:
                iconLoad.setImageResource(0)  ;
                break;
            case 1:
                iconLoad.setImageResource(R.drawable.load_c_1)  ;
                break;
            case 2:
                iconLoad.setImageResource(R.drawable.load_c_2);
                break;
            case 3:
                iconLoad.setImageResource(R.drawable.load_c_3);
                break;
            case 4:
                iconLoad.setImageResource(R.drawable.load_c_4);
                break;
            case 5:
                iconLoad.setImageResource(R.drawable.load_c_5);
                break;
            case 6:
                iconLoad.setImageResource(R.drawable.load_c_6);
                break;
            case 7:
                iconLoad.setImageResource(R.drawable.ic_cloud_download_24);
                break;
            default:
                break;
        }
    }
    //----------------------------------------------------------------------------------------------
    public void setText(String value)
    {
        valueText.setText(value);
    }
    //----------------------------------------------------------------------------------------------
    public void setText_Site(String value)
    {
        siteText.setText(value);
    }

}
