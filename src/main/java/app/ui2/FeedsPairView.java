/*
 * Shows one crypto pair as a row (from symbol, to symbol, price, provider, icons) and keeps it in
 * step with that pair's entry in SettingsStore.cryptoFeeds. bind stores the feed index and
 * symbols, configure sets font, size, colour and the provider and key-icon switches, and
 * setApiKeys supplies the key used by startRequest. startRequest runs a CryptoPriceTask with this
 * view as its listener. onResult gets LOADING, ERROR and FINISHED states, retries failed fetches,
 * shows the price, checks the alarm limits and writes the result, state and finish time back to
 * the stored feed list. Call configure and setApiKeys before bind, because bind reads showProvider
 * and the key type.
 */
package app.ui2;

import app.burnin.CryptoPriceTask;
import app.feeds.KlineIndicatorSettings;

import app.font.CurrencyFormatter;
import app.font.FontLoader;

import app.settings.SettingsStore;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import ir.sellario.cryptowake2.R;

import java.io.IOException;
import java.util.Arrays;

public class FeedsPairView extends LinearLayout implements CryptoPriceTask.CryptoResultListener{

    private ConstraintLayout pairFrame;
    private ImageView
            iconView,
            refreshIcon;
    private TextView
        providerText,
        textTo,
        textFrom,
        textValue;
    /**
     * Index into SettingsStore.cryptoFeeds; every read and write of the stored feed goes through
     * it, so bind must set it before any result arrives.
     */
    public int feedIndex;
    private String provider;
    private boolean showProvider;
    private String digits;
    private boolean showApiKeyIcon;
    private CurrencyFormatter formatter;
    private Gson mapSerializer;
    private  Context context;
    private String apiKey;
    /**
     * Key type: "NA" makes startRequest skip the network; "Personal", "Premium", "NR" and "NA"
     * each pick a badge in setAPIKeyIcon, and any other value shows the error icon.
     */
    private String apiKeyType;
    /**
     * Mirrored on screen by setPaused, which strikes through the price while true.
     */
    private boolean paused;
    /**
     * Copied from manualRequest by each startRequest, and retries pass it on; the loading
     * animation runs only while it is true.
     */
    private boolean refreshing;
    private String fromValue;
    private String toValue;
    private String logTag;
    /**
     * Request number of the last ERROR, used to decide when the retry count starts over.
     */
    private String lastRequestId = "";
    private int tryCount = 0;
    /**
     * Price from the previous dynamic-colour update; null until the first such update, so the
     * first price leaves the colour unchanged.
     */
    private Float oldValue;

    public FeedsPairView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        formatter = new CurrencyFormatter();
        mapSerializer = new Gson();
        logTag = this.getClass().getSimpleName();
        View root = inflate(context, R.layout.custom_feeds_pair_view, this);
        this.context = context;
        pairFrame = root.findViewById(R.id.aod_pair_custom_frame);
        iconView = root.findViewById(R.id.aod_icon);
        refreshIcon = root.findViewById(R.id.aod_icon_load);
        textFrom = root.findViewById(R.id.aod_text);
        textTo = root.findViewById(R.id.aod_to);
        textValue = root.findViewById(R.id.aod_val);
        providerText = root.findViewById(R.id.aod_provider);
    }

    private static long getCurrentTimeMiliSeconds() {
        return System.currentTimeMillis();
    }

    private void recordFinishTime() {

        // The feed's amount field holds the finish time in epoch milliseconds, and the whole list
        // is saved under the same key that storeResultState uses.
        SettingsStore.cryptoFeeds.get(feedIndex).setAmount(getCurrentTimeMiliSeconds());
        SettingsStore.saveObject("List_Object_Feeds_Crypto", SettingsStore.cryptoFeeds);
    }

    /**
     * The target is overwritten only on FINISHED, so the last good price outlives later errors.
     * checkPriceAlarm reads this target as the previous price, which works because onResult calls
     * the alarm check before this method. The label always takes the latest state.
     */
    private void storeResultState(String result, String state) {
        if (state.equals("FINISHED")){
            SettingsStore.cryptoFeeds.get(feedIndex).setTarget(result);
        }
        SettingsStore.cryptoFeeds.get(feedIndex).setLabel(state);
        SettingsStore.saveObject("List_Object_Feeds_Crypto", SettingsStore.cryptoFeeds);
    }

    @Override
    public void onResult(String reqNo, String _STATE, String result) {
        if (SettingsStore.debugLogging){
            Log.d(logTag, "~~> Req_No:"+reqNo+" ("+ feedIndex +") Tried:" + tryCount + " "+_STATE);
        }
        // States other than these three skip the switch but are still stored as the label below.
        switch (_STATE){
            case "LOADING":
                if (refreshing){
                    setLoadingAnimation(true);
                }
            break;
            case "ERROR":
                // Start counting retries anew once the previous failure is old enough
                if (!reqNo.equals("") && !lastRequestId.equals("")){
                    // Request numbers must parse as longs here. Example: lastRequestId "1000",
                    // reqNo "5000" and networkFetchMinDelay 3000 give 4000 > 3000, so tryCount
                    // goes back to 0.
                    if (Long.valueOf(reqNo) - Long.valueOf(lastRequestId)>SettingsStore.networkFetchMinDelay){
                        tryCount = 0;
                    }
                }
                // With networkFetchRetries 3 and no reset, errors seen at tryCount 0, 1 and 2
                // retry; the fourth error shows ERROR, pauses the row and records the finish time.
                if (tryCount>= SettingsStore.networkFetchRetries){
                    showResult(result,true, "ERROR");
                    setLoadingAnimation(false);
                    recordFinishTime();
                    setPaused(true);
                }else {
                    showResult(result,true, "TRYING..");
                    // The retry reuses the same reqNo, so its own failure gives a difference of 0
                    // with lastRequestId and never resets the count.
                    startRequest(reqNo,refreshing);
                }
                tryCount ++;
                lastRequestId = reqNo;
            break;
            case "FINISHED":
                // Runs before storeResultState so the stored target still holds the previous price
                // to compare against.
                checkPriceAlarm(result);
                setLoadingAnimation(false);
                showResult(result,false,"");
                setPaused(false);
                recordFinishTime();
            break;
        }
        storeResultState(result, _STATE);
    }

    /**
     * The row's price alarm (max/min set in the crypto editor): a fetched price that crosses a
     * limit (the last stored price was inside it, or there was none) posts a notification.
     */
    private void checkPriceAlarm(String result) {
        KlineIndicatorSettings feed = SettingsStore.cryptoFeeds.get(feedIndex);
        if (!feed.isAlarm()) return;
        float price, last, max, min;
        try { price = Float.parseFloat(result); } catch (Exception e) { return; }
        // A missing or unparsable last price becomes NaN, and a comparison with NaN is false, so
        // the first price past a limit still raises the alarm.
        try { last = Float.parseFloat(feed.getTarget()); } catch (Exception e) { last = Float.NaN; }
        // An unparsable limit becomes NaN, so price > max is never true and that side of the alarm
        // stays off.
        try { max = Float.parseFloat(feed.getAlarmMax()); } catch (Exception e) { max = Float.NaN; }
        try { min = Float.parseFloat(feed.getAlarmMin()); } catch (Exception e) { min = Float.NaN; }
        String crossed = null;
        if (price > max && !(last > max)) crossed = "above " + feed.getAlarmMax();
        // Checked after max, so if both limits are crossed (only possible when min is above max)
        // the "below" text wins.
        if (price < min && !(last < min)) crossed = "below " + feed.getAlarmMin();
        if (crossed == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel("PRICE_ALARMS", "Price alarms", NotificationManager.IMPORTANCE_HIGH));
        // The id 7000 + feedIndex gives each row its own notification, so a new alarm for the same
        // row replaces the old one.
        manager.notify(7000 + feedIndex, new NotificationCompat.Builder(context, "PRICE_ALARMS")
                .setSmallIcon(R.drawable.icon_chart1)
                .setContentTitle(fromValue + "/" + toValue + " " + result)
                .setContentText(provider + ": " + crossed)
                .setDefaults(SettingsStore.alarmVibrate ? NotificationCompat.DEFAULT_ALL : NotificationCompat.DEFAULT_SOUND)
                .setAutoCancel(true).build());
    }

    public void showResult(String Result,boolean isError, String ErrorMsg) {
        if (SettingsStore.debugLogging) {
            Log.d(logTag, "SAV: CRYPTO");
        }
        // On error only the to-symbol text becomes the message; the price text keeps its last
        // value.
        if (isError){
            setText_To(ErrorMsg);
        }else {
            setText_To(toValue);
            if (SettingsStore.showViewOnResult) {
                setViewVisibility(View.VISIBLE);
            }

            float floatVal;
            String finalVal;

            try {
                floatVal = Float.parseFloat(Result);
            } catch (Throwable ignore) {
                Log.d(logTag, Result + " is not float.");
                floatVal = 0;
            }
            // A zero, negative or unparsable result (parsed as 0), or hideValues being on, shows
            // "Loading.." instead of a number.
            if (floatVal>0 && !SettingsStore.hideValues) {
                Log.d("TEMPLOG","Float_Val:" + floatVal +" Digits:" + digits);
                finalVal = String.valueOf(formatter.formatNumberStyled(floatVal, digits, true));
            }else {
                finalVal = "Loading..";
            }
            setText_Val(finalVal);

            // A rise recolours the whole row with colorValHigh and a fall with colorValLow; an
            // equal price keeps the current colour. Example: old 1.5 and new 1.7 gives
            // colorValHigh. oldValue is updated only while this setting is on.
            if (SettingsStore.feedsDynamicColor){
                float old_val;
                if (oldValue !=null){
                    try {
                        old_val = oldValue;
                        if (old_val < floatVal){
                            setColor(ContextCompat.getColor(context ,R.color.colorValHigh));
                        }
                        if (old_val > floatVal){
                            setColor(ContextCompat.getColor(context ,R.color.colorValLow));
                        }
                    } catch (Throwable e){
                        e.printStackTrace();
                    }
                }else {
                    Log.e(logTag, "Float_Val_Old is Null !");
                }
                oldValue = floatVal;
            }
        }

    }

    /**
     * Expects at least two entries: the key first, then its type.
     */
    public void setApiKeys(String[] keys){
        apiKey = keys[0];
        apiKeyType = keys[1];
    }

    public void bind(int mFeedIndex, String mProvider, String SymbolFrom, String SymbolTo, String _digits, boolean mShowChartIcon){
        feedIndex = mFeedIndex;
        provider = mProvider;
        fromValue = SymbolFrom;
        toValue = SymbolTo;
        digits = _digits;

        setText_From(SymbolFrom);
        setText_To(SymbolTo);
        if (mShowChartIcon){
            setIcon_Resource(getResources().getDrawable(R.drawable.icon_chart1));
            setIcon_Visibility(View.VISIBLE);
        }
        // showProvider comes from configure, so configure has to run first for this to take
        // effect.
        if (showProvider){
            providerText.setVisibility(VISIBLE);
            setText_Provider(mProvider);
        }else {
            providerText.setText("DISABLED");
            providerText.setVisibility(GONE);
        }
        // Needs apiKeyType set by setApiKeys when the key icon is enabled, because the switch in
        // setAPIKeyIcon reads it.
        refreshApiKeyIcon();
    }

    public void configure(String font, int texSize, int color, boolean mShowProvider ,boolean mShowApiKeyIcon) {
        showApiKeyIcon = mShowApiKeyIcon;
        showProvider = mShowProvider;

        try {
            Arrays.asList(getResources().getAssets().list("fonts")).toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        setFont(font);

        setTextSizes(TypedValue.COMPLEX_UNIT_SP, texSize);
        setColor(color);
        // Hides the chart icon; a later bind shows it again when asked to.
        iconView.setVisibility(INVISIBLE);
    }

    public void setLoadingAnimation(boolean isOn){
        // This cast runs outside the try, so refreshIcon's background must be null or an
        // AnimationDrawable when the method is called.
        AnimationDrawable anim = (AnimationDrawable) refreshIcon.getBackground();
        try {
            if (isOn){
                refreshIcon.setBackgroundResource(R.drawable.loading_t);
                // Read again because setting the resource replaces the background, and the earlier
                // reference points to the old one.
                anim = (AnimationDrawable) refreshIcon.getBackground();
                refreshIcon.setVisibility(VISIBLE);
                if (refreshIcon!=null){
                    Log.d("ANIM:" , "START");
                    anim.start();
                    setAPIKeyIcon(false);
                }
            }else {
                if (anim!=null && refreshIcon!=null){
                    Log.d("ANIM:" , "STOP");
                    anim.stop();
                    // Going back to frame 0 leaves the icon at its first frame, and the key badge
                    // is then shown again.
                    anim.selectDrawable(0);
                    refreshApiKeyIcon();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean getPaused() {
        return paused;
    }

    public void refreshApiKeyIcon(){
        setAPIKeyIcon(showApiKeyIcon);
    }

    /**
     * The to-symbol and provider texts get half the size by integer division, e.g. 15 becomes 7.
     */
    public void setTextSizes(int textUnit, int textSize) {

        textFrom.setTextSize(textUnit, textSize);
        textTo.setTextSize(textUnit, textSize / 2);
        textValue.setTextSize(textUnit, textSize);
        providerText.setTextSize(textUnit, textSize / 2);
    }

    public void startRequest(String reqNo, boolean manualRequest) {

        refreshing = manualRequest;
        CryptoPriceTask cryptoTask = new CryptoPriceTask(context,reqNo);
        cryptoTask.listener = this;

        try {
            if (!apiKeyType.equals("NA")){
                // The thread-pool executor lets several rows fetch at the same time, not one after
                // another.
                cryptoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,provider,fromValue,toValue,apiKey);
            }else {
                // Without a key the row goes straight to a paused error state, with "???" stored
                // as the label.
                setLoadingAnimation(false);
                showResult("0",true, "No API-Key!");
                setPaused(true);
                recordFinishTime();
                storeResultState("0", "???");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * refreshIcon does two jobs: its background carries the loading animation and its image
     * carries the key-type badge.
     */
    public void setAPIKeyIcon(boolean setOn){
        refreshIcon.setVisibility(VISIBLE);
        if (setOn){
            switch (apiKeyType){
                case "Personal":
                    refreshIcon.setImageResource(R.drawable.apikey_personal);
                    break;
                case "Premium":
                case "NR":
                    refreshIcon.setImageResource(R.drawable.apikey_premium);
                    break;
                case "NA":
                    refreshIcon.setImageResource(R.drawable.apikey_nokey);
                    break;
                default:
                    refreshIcon.setImageResource(R.drawable.icon_error);
                    break;
            }
        }else {
            // Resource 0 clears the image.
            refreshIcon.setImageResource(0);
        }
    }

    public void setColor(int color) {
        textFrom.setTextColor(color);
        textTo.setTextColor(color);
        textValue.setTextColor(color);
        providerText.setTextColor(color);
        iconView.setColorFilter(color);
        refreshIcon.setColorFilter(color);
    }

    public void setFont(String font) {
        Typeface myTypeface = new FontLoader().loadTypeface(context, font);

        textFrom.setTypeface(myTypeface);
        textTo.setTypeface(myTypeface);
        textValue.setTypeface(myTypeface);
        providerText.setTypeface(myTypeface);
    }

    public void setIcon_Resource(Drawable d) {
        iconView.setImageDrawable(d);
    }

    public void setIcon_Visibility(int v) {
        iconView.setVisibility(v);
    }

    /**
     * Only the strike-through bit is set or cleared; the other paint flags are kept.
     */
    public void setPaused(boolean state) {
        paused = state;
        int flags;
        if (state) {
            flags = textValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG;
        } else {
            flags = textValue.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        textValue.setPaintFlags(flags);
    }

    /**
     * 0 clears the image, 1 to 6 show the matching load_c frame, 7 shows the download icon, and
     * any other value leaves the icon as it is.
     */
    public void setRefreshIcon(int anim) {
        switch (anim)
        {
            case 0:
                refreshIcon.setImageResource(0);
            break;
            case 1:
                refreshIcon.setImageResource(R.drawable.load_c_1);
            break;
            case 2:
                refreshIcon.setImageResource(R.drawable.load_c_2);
            break;
            case 3:
                refreshIcon.setImageResource(R.drawable.load_c_3);
            break;
            case 4:
                refreshIcon.setImageResource(R.drawable.load_c_4);
            break;
            case 5:
                refreshIcon.setImageResource(R.drawable.load_c_5);
            break;
            case 6:
                refreshIcon.setImageResource(R.drawable.load_c_6);
            break;
            case 7:
                refreshIcon.setImageResource(R.drawable.ic_cloud_download_24);
        }
    }

    public void setText_From(String text_from) {
        textFrom.setText(text_from);
    }
    public void setText_Provider(String text) {

        providerText.setText(text);
    }

    public void setText_To(String text_to) {
        try {
            textTo.setText(text_to);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setText_Val(String text_val) {
        textValue.setText(text_val);
    }


    /**
     * The provider text and the icons are not affected.
     */
    public void setViewVisibility(int _Visibility) {

        pairFrame.setVisibility(_Visibility);
        textFrom.setVisibility(_Visibility);
        textTo.setVisibility(_Visibility);
        textValue.setVisibility(_Visibility);
    }


}
