/*
 * A row view for one currency pair feed that shows the from and to codes, the latest value and
 * optionally the provider. It fetches its rate with ForexRateTask and updates itself from the
 * task's LOADING, FINISHED and ERROR callbacks. On error it retries up to
 * SettingsStore.networkFetchRetries times. Each callback also writes the fetch time and state into
 * the SettingsStore.fxFeeds entry at index and saves the list under "List_Object_Feeds_Fx".
 * Callers call configure first, then setApiKeys, then bind, then fetch. bind reads the provider
 * flag set by configure and, when key icons are on, the key type set by setApiKeys.
 */
package app.ui2;

import app.burnin.ForexRateTask;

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

import com.google.gson.Gson;

import ir.sellario.cryptowake2.R;

import java.io.IOException;
import java.util.Arrays;

import app.font.CurrencyFormatter;
import app.font.FontLoader;
import app.settings.SettingsStore;
import androidx.core.content.ContextCompat;

@SuppressWarnings({"ConstantConditions", "unused", "FieldCanBeLocal"})
public class FeedPairView extends LinearLayout implements ForexRateTask.ForexResultListener {
    // Position of this feed in SettingsStore.fxFeeds; recordTime and recordState use it directly,
    // so it must be a valid index there before any result arrives.
    public int index;
    private Context context;
    private ConstraintLayout frame;

    private ImageView icon;
    private ImageView refreshIcon;

    private TextView fromText;
    private TextView toText;
    private TextView valText;
    private TextView providerText;
    private boolean paused;
    private String fromValue;
    private String toValue;
    private String unit;

    public FeedPairView(Context context) {
        super(context);

        init(context);
    }

    private String name;

    // Counts consecutive ERROR callbacks. It is reset only when two failing request numbers are
    // far enough apart, as checked in onResult.
    private int retryCount = 0;
    private String lastRequestNo = "";

    private String apiKey;
    private String apiKeyType;

    private boolean showProvider;
    private boolean showApiKeyIcon;
    // Set by fetch; decides whether a LOADING callback starts the spinner.
    private boolean loadingRequested;

    // Null until the first dynamic-colour update. The first comparison in showStatus then throws
    // on unboxing and is caught, so the first value never changes the colour.
    private Float lastValue;
    private String tag;

    private CurrencyFormatter formatter;
    private Gson dataCache;

    private void init(Context context) {
        formatter = new CurrencyFormatter();
        dataCache = new Gson();

        tag = getClass().getSimpleName();

        View view = inflate(context, R.layout.custom_feeds_pair_view, this);

        this.context = context;

        frame = view.findViewById(R.id.aod_pair_custom_frame);
        icon = view.findViewById(R.id.aod_icon);
        refreshIcon = view.findViewById(R.id.aod_icon_load);
        fromText = view.findViewById(R.id.aod_text);
        toText = view.findViewById(R.id.aod_to);
        valText = view.findViewById(R.id.aod_val);
        providerText =view.findViewById(R.id.aod_provider);
    }

    private static long getCurrentTimeMiliSeconds() {return System.currentTimeMillis();}

    // Stamps the feed entry with the current epoch milliseconds through setAmount and persists the
    // whole list, not just this entry.
    private void recordTime() {
        SettingsStore.fxFeeds.get(index).setAmount(getCurrentTimeMiliSeconds());
        SettingsStore.saveObject("List_Object_Feeds_Fx", SettingsStore.fxFeeds);
    }

    // Updates the target only on FINISHED, so the last good value survives later errors. The label
    // always becomes the latest event name.
    private void recordState(String value, String status) {
        if (status.equals("FINISHED")) {SettingsStore.fxFeeds.get(index).setTarget(value);}
        SettingsStore.fxFeeds.get(index).setLabel(status);
        SettingsStore.saveObject("List_Object_Feeds_Fx", SettingsStore.fxFeeds);
    }

    @Override
    public void onResult(String reqNo, String event, String result) {
        if (SettingsStore.debugLogging) {
            Log.d(tag, "~~> Req_No:" + reqNo + " (" + index + ") Tried:" + retryCount + " " + event);
        }

        switch (event) {
            case "LOADING":

                // The spinner appears only if the caller asked for it in fetch; otherwise LOADING
                // is just recorded.
                if (loadingRequested) {setLoading(true);}

                break;
            case "FINISHED":
                setLoading(false);

                showStatus(result, false, "");

                setPaused(false);

                recordTime();

                break;
            case "ERROR":
                // Check for time changes.
                if (!reqNo.equals("") && !lastRequestNo.equals("")) {
                    // Request numbers are parsed as longs, and empty ones are skipped before
                    // parsing. If the gap exceeds networkFetchMinDelay, for example last "1000",
                    // now "70000" and a min delay of 60000, giving 69000, the failure counts as a
                    // new round and retries restart from zero.
                    if ((Long.valueOf(reqNo) - Long.valueOf(lastRequestNo)) > SettingsStore.networkFetchMinDelay) {
                        retryCount = 0;
                    }
                }

                // With networkFetchRetries of 3, ERROR callbacks arriving at counts 0, 1 and 2
                // refetch. The one at count 3 shows ERROR, stops the spinner and records the time.
                if (retryCount >= SettingsStore.networkFetchRetries) {
                    showStatus(result, true, "ERROR");

                    setLoading(false);

                    recordTime();

                } else {
                    showStatus(result, true, "TRYING..");

                    // Retries reuse the same request number, so the next failure's gap is zero and
                    // does not reset the counter.
                    fetch(reqNo,loadingRequested);
                }

                // Increments on the give-up path too, so later failures also give up until a large
                // request-number gap resets the count.
                retryCount ++;
                lastRequestNo= reqNo;

                break;
        }

        // Runs for every event, including LOADING and any unrecognised one.
        recordState(result, event);
    }

    // With simple true, the extra text replaces the "to" label and the value is left alone.
    // Otherwise the "to" label is restored and val is parsed and formatted into the value field.
    public void showStatus(String val, boolean simple, String extra) {
        if (SettingsStore.debugLogging) {Log.d(tag, "SAV: FX");}

        if (simple){
            setText_To(extra);
        } else {
            setText_To(toValue);

            if (SettingsStore.showViewOnResult) {setViewVisibility(View.VISIBLE);}

            float gv = 0.0F;

            try {
                gv = Float.parseFloat(val);
            } catch (Throwable t) {
                Log.d(tag, val + " is not float.");
            }

            // A value that does not parse, is zero or negative, or hidden by hideValues shows
            // "Loading.." instead of a number.
            if (gv > 0 && !SettingsStore.hideValues){
                String formattedValue = String.valueOf(formatter.formatNumberStyled(gv, unit, true));
                setVal_Text(formattedValue);
            } else {
                setVal_Text("Loading..");
            }

            if (SettingsStore.feedsDynamicColor) {
                try {
                    // The colour changes only on a strict rise or fall; an equal value keeps the
                    // current colour.
                    if (lastValue < gv) {setColor(ContextCompat.getColor(context, R.color.colorValHigh));}
                    if (lastValue > gv) {setColor(ContextCompat.getColor(context, R.color.colorValLow));}
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                lastValue = gv;
            }
        }
    }

    // Expects at least two elements: the key at 0 and the key type at 1. Type "NA" makes fetch
    // skip the network.
    public void setApiKeys(String[] kv) {
        apiKey =kv[0];
        apiKeyType = kv[1];
    }

    public void bind(int index, String name, String fromValue, String toValue, String unit, boolean showIcon) {
        this.index = index;

        this.name = name;
        this.fromValue = fromValue;
        this.toValue = toValue;
        this.unit = unit;

        setText_From(fromValue);
        setText_To(toValue);

        if (showProvider) {
            providerText.setVisibility(View.VISIBLE);
            setText_Provider(name);
        } else {
            providerText.setVisibility(View.GONE);
        }

        // Switches on apiKeyType when key icons are enabled, so setApiKeys must have been called
        // first in that case.
        refreshApiKeyIcon();

        // When showIcon is false the icon keeps the INVISIBLE state set by configure.
        if (showIcon) {
            setIcon_Resource(getResources().getDrawable(R.drawable.icon_chart1));
            setIcon_Visibility(View.VISIBLE);
        }
    }

    // Stores the provider and key-icon flags that bind and refreshApiKeyIcon read, then applies
    // font, size and colour to all texts.
    public void configure(String font, int textSize, int color, boolean showProvider, boolean showApiKeyIcon) {
        this.showApiKeyIcon = showApiKeyIcon;
        this.showProvider = showProvider;

        try {
            Arrays.asList(getResources().getAssets().list("fonts")).toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        setFont(font);
        setTextSizes(TypedValue.COMPLEX_UNIT_SP, textSize);
        setColor(color);

        icon.setVisibility(View.INVISIBLE);
    }

    public void setLoading(boolean active) {
        AnimationDrawable anim = (AnimationDrawable) refreshIcon.getBackground();

        try {
            if (active) {
                // Swaps in the loading animation and re-reads the background, since the drawable
                // cast earlier belongs to the old background.
                refreshIcon.setBackgroundResource(R.drawable.loading_t);
                anim = (AnimationDrawable) refreshIcon.getBackground();
                refreshIcon.setVisibility(VISIBLE);

                if (refreshIcon != null) {
                    Log.d("ANIM:", "START");
                    anim.start();

                    // Hides the key image while the spinner runs; the stop path below restores it.
                    setAPIKeyIcon(false);
                }
            } else {
                if (anim != null && refreshIcon != null) {
                    Log.d("ANIM:", "STOP");
                    anim.stop();
                    // Resets to frame 0 so the next start begins from the first frame.
                    anim.selectDrawable(0);

                    refreshApiKeyIcon();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getPaused() {return paused;}

    public void refreshApiKeyIcon(){setAPIKeyIcon(showApiKeyIcon);}

    // Secondary labels use half the size through integer division, so 15 sp gives 7 sp.
    public void setTextSizes(int mod, int textSize) {
        fromText.setTextSize(mod, textSize);
        toText.setTextSize(mod, textSize / 2);
        valText.setTextSize(mod, textSize);
        providerText.setTextSize(mod, textSize / 2);
    }

    // The task receives name, from, to and key in that order and reports back through onResult via
    // the listener. With key type "NA" no request is made: the row shows "No API-Key!", is struck
    // through as paused, and its time is still recorded.
    public void fetch(String reqNo, boolean loading) {
        this.loadingRequested = loading;

        ForexRateTask forexRateTask = new ForexRateTask(context, reqNo);

        forexRateTask.listener = this;

        try {
            if (!apiKeyType.equals("NA")) {
                forexRateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {name, fromValue, toValue, apiKey});
            } else {
                setLoading(false);

                showStatus("0", true, "No API-Key!");

                setPaused(true);
                recordTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The refresh image view is always made visible. Only its image changes, chosen by key type:
    // "NR" and "Premium" share one drawable, unknown types get the error icon, and false clears
    // the image with resource 0.
    public void setAPIKeyIcon(boolean visible) {
        refreshIcon.setVisibility(View.VISIBLE);

        if (visible){switch (apiKeyType) {
            case "NA":
                refreshIcon.setImageResource(R.drawable.apikey_nokey);
                break;
            case "NR":
                refreshIcon.setImageResource(R.drawable.apikey_premium);
                break;
            case "Personal":
                refreshIcon.setImageResource(R.drawable.apikey_personal);
                break;
            case "Premium":
                refreshIcon.setImageResource(R.drawable.apikey_premium);
                break;
            default:
                refreshIcon.setImageResource(R.drawable.icon_error);
                break;
        }
        } else {
            refreshIcon.setImageResource(0);
        }
    }

    public void setColor(int color) {
        fromText.setTextColor(color);
        toText.setTextColor(color);
        valText.setTextColor(color);
        providerText.setTextColor(color);
        icon.setColorFilter(color);
        refreshIcon.setColorFilter(color);
    }

    public void setFont(String fontName) {
        Typeface font = new FontLoader().loadTypeface(context, fontName);
        fromText.setTypeface(font);
        toText.setTypeface(font);
        valText.setTypeface(font);
        providerText.setTypeface(font);
    }

    public void setIcon_Resource(Drawable icResource) {
        icon.setImageDrawable(icResource);
    }

    public void setIcon_Visibility(int visibility) {
        icon.setVisibility(visibility);
    }

    // Sets or clears only the strike-through bit, keeping the other paint flags.
    public void setPaused(boolean paused) {
        this.paused = paused;

        if (paused) {
            valText.setPaintFlags(valText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            valText.setPaintFlags(valText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    // 0 clears the image, 1 to 6 pick load frames and 7 the download icon. Any other value leaves
    // the image unchanged.
    public void setRefreshIcon(int i) {
        switch (i) {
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
                break;
        }
    }

    public void setText_From(String text) {
        fromText.setText(text);
    }
    public void setText_To(String text) {
        toText.setText(text);
    }

    public void setText_Provider(String text) {
        providerText.setText(text);
    }

    public void setVal_Text(String text) {
        valText.setText(text);
    }

    // The provider text and icons are not included, so they keep their own visibility.
    public void setViewVisibility(int visibility) {
        frame.setVisibility(visibility);

        fromText.setVisibility(visibility);
        toText.setVisibility(visibility);
        valText.setVisibility(visibility);
    }
}
