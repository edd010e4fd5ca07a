/*
 * Shows mining rows (CustomMiningView) in a vertical holder, one per configured item, each tagged
 * "MINING" plus its index. setup fixes the row count and the stale threshold and builds the rows,
 * so it has to come before the update, pause and sync calls, which find rows by tag or walk them
 * in list order. updateItem binds a row's description and keys, and updateItemData pushes a value,
 * symbol and currency for display. Colour, font, text-size and refresh-icon changes go to every
 * row, and to the title when SettingsStore.feedsTitleEnabled is on.
 */
package ir.sellario.cryptowake2.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.feeds.FiveSignificantSettings;
import app.font.FontLoader;
import app.settings.SettingsStore;
import app.ui2.CustomMiningView;

import ir.sellario.cryptowake2.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("ALL")
public class Custom_Mining_View_Cluster extends LinearLayout {

    private static long getCurrentTimeMiliSeconds(){ return System.currentTimeMillis(); }
    /**
     * Used in row tags such as "MINING0" and in the title text.
     */
    private static String tagPrefix="MINING";
    private String className;
    /**
     * staleThreshold holds milliseconds and is computed in setup.
     */
    private int itemCount,staleThreshold;
    private Context context;
    private View rootView;
    private TextView titleView;
    /**
     * Null before setup; the styling and refresh methods skip rows while it is null.
     */
    ArrayList<CustomMiningView> items;
    private LinearLayout holder;

    public Custom_Mining_View_Cluster(Context attributeSetContext, AttributeSet attrs){
        super(attributeSetContext, attrs);
        initViews(attributeSetContext);
    }

    private void initViews(Context c){
        className=this.getClass().getSimpleName();
        rootView=LinearLayout.inflate(c,R.layout.custom_mining_view_cluster,this);
        holder=rootView.findViewById(R.id.custom_view_holder);
        titleView=rootView.findViewById(R.id.feed_title);
        context=c;
    }

    public void setColor(int color){
        if(titleView !=null && SettingsStore.feedsTitleEnabled)  titleView.setTextColor(color);
        if(items!=null)for(CustomMiningView i : items){
            i.setColor(color);
        }
    }
    public void setFont(String font){
        if(titleView !=null && SettingsStore.feedsTitleEnabled) {
            titleView.setTypeface(new FontLoader().loadTypeface(context, font));
        }
        if(items!=null)for(CustomMiningView i : items){
            i.setFont(font);
        }
    }
    public void setTextScale(int textScale){
        // Title size is two thirds of the row size after integer division, for example 20 gives 40
        // / 3 = 13 sp.
        if(titleView !=null && SettingsStore.feedsTitleEnabled)  titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((textScale * 2) / 3));
        if(items!=null)for(CustomMiningView i : items){
            i.setTextSizes(TypedValue.COMPLEX_UNIT_SP, textScale);
        }
    }
    public void updateItem( int order, String name, String from, String to, String symbol, String pool, String[] keys){
        // The tag lookup only finds rows that setup created, so order must fall within 0 to
        // itemCount - 1.
        CustomMiningView item = rootView.findViewWithTag(tagPrefix + order);
        item.setKeys(keys);
        item.bind(order,  name, from,to, symbol, pool);
    }

    public void updateItemData(int order, String value,String symbol, String currency,boolean paused,String extra) {
        CustomMiningView item = rootView.findViewWithTag(tagPrefix + order);
        item.updateDisplay(value, symbol, currency, paused,extra);
    }

    public void setup(int itemCount, String font, int textSize, int color,int interval,int keyRequiredFy, boolean setSymbol, boolean setButtons){
        this.itemCount = itemCount;

        // interval is minutes, and half of it again is added for a 1.5-times window: 10 minutes
        // gives 600000 + 300000 = 900000 ms.
        this.staleThreshold=(interval * 60 * 1000);
        this.staleThreshold+=this.staleThreshold / 2;

        if(SettingsStore.feedsTitleEnabled) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((textSize * 2) / 3));
            titleView.setTextColor(color);
            titleView.setVisibility(VISIBLE);
            titleView.setText(" -- " + tagPrefix + " -- ");
            try {
                Arrays.asList(getResources().getAssets().list("fonts")).toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Typeface dynamicTypeface = new FontLoader().loadTypeface(context, font);
            titleView.setTypeface(dynamicTypeface);
        } else {
            titleView.setVisibility(GONE);
        }

        items = new ArrayList<>();
        // Rows are added in index order to both the holder and items; syncValues relies on that
        // order matching pairSettings.
        for(int i=0; i < this.itemCount; i++){
            CustomMiningView n = new CustomMiningView(context);
            n.applyStyle(font, textSize, color, setSymbol, setButtons);
            n.miningIndex = i;
            n.setTag(tagPrefix + i);
            n.setClickable(true);
            holder.addView(n);
            items.add(n);
        }
    }
    /**
     * A row that is not paused and has a timestamp is paused once timestamp + staleThreshold is
     * earlier than now, or when its label equals "ERROR". Already-paused rows stay paused, because
     * this method only ever sets the paused state forward.
     */
    public void updatePausedStates(List<FiveSignificantSettings> pairSettings) {
        for(int i = 0; i<= itemCount-1; i++) {
            CustomMiningView item = rootView.findViewWithTag(tagPrefix + i);
            long currentTime = System.currentTimeMillis();
            if (!item.getPaused() && pairSettings.get(i).getAmount() != null) {
                boolean isStale = (pairSettings.get(i).getAmount() + this.staleThreshold) < currentTime;
                // OR: if error → stale too
                isStale = isStale || pairSettings.get(i).getLabel().equals("ERROR");
                item.setPaused(isStale);
            }
        }
    }

    public void refreshTitle(){
        titleView.setText(" -- "+tagPrefix+" -- ");
        if(items!=null)for(CustomMiningView i : items){
            i.refreshApiKeyIcon();
        }
    }

    /**
     * item is 1-based: the first row matches when item is 1.
     */
    public void setItemVisibility(int item, int status){
        int counter=0;
        for(CustomMiningView i : items){
            counter++;
            if(counter==item)i.setVisibility(status);
        }
    }

    /**
     * An enabled row fetches if it has no timestamp, if now exceeds timestamp + updateInterval
     * (ms), or if force is set. For example, with an interval of 30000 and a timestamp of 5000, a
     * fetch happens after 35000. The current time is passed as a string.
     */
    public void syncValues(List<FiveSignificantSettings> pairSettings, int updateInterval,boolean force){
        Long tsLong = getCurrentTimeMiliSeconds();
        String ts = String.valueOf(tsLong);
        int counter=0;
        for(CustomMiningView i : items){
            if(pairSettings.get(counter).isEnabled()) {
                if (pairSettings.get(counter).getAmount() == null || tsLong > (pairSettings.get(counter).getAmount() + updateInterval) || force) {
                    Log.d(className, "@@@ **** GetValue_Mining, Syncing..Forced:" + force + " " + ((int) (updateInterval / 1000)) + "s **** ");
                    i.fetch(ts, force);
                }
            }
            counter++;
        }
    }

    /**
     * Returns true regardless of what the base implementation reports.
     */
    @Override
    public boolean performClick(){
        super.performClick();
        return true;
    }
    /**
     * Values above 1 change the title to "MANUAL UPDATE"; refreshTitle puts the prefix title back.
     */
    public void set_refresh_icon(int refresh_icon){
        if(refresh_icon>1){
            titleView.setText("MANUAL UPDATE");
        }
        if(items != null){
            for(CustomMiningView mining : items){
                mining.setRefreshIcon(refresh_icon);
            }
        }
    }
}
