/*
 * Builds a vertical list of FeedPairView rows inside an inflated layout and gives each row the tag
 * prefix plus its index, so that later calls can find it by tag. setup must run before any per-row
 * method, because it stores itemCount, computes the stale threshold and creates the rows.
 * updateItem, updateItemData and updatePausedStates look rows up by tag. syncValues walks the rows
 * in order beside a settings list kept in the same order. The styling methods pass colour, font,
 * text size and refresh-icon changes to every row, and to the title only while
 * SettingsStore.feedsTitleEnabled is set.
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

import app.feeds.FourSignificantSettings;
import app.font.FontLoader;
import app.settings.SettingsStore;
import app.ui2.FeedPairView;

import ir.sellario.cryptowake2.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("ALL")
public class Custom_Fx_View_Cluster extends LinearLayout {

    private static long getCurrentTimeMiliSeconds(){ return System.currentTimeMillis(); }

    private TextView titleView;
    /**
     * Shared by the row tags ("FX0", "FX1", ...) and the title text, so changing it changes both.
     */
    private static String tagPrefix="FX";
    private String className;
    /**
     * staleThreshold is in milliseconds and is only set by setup.
     */
    private int itemCount,staleThreshold;
    private Context context;

    private View rootView;
    /**
     * Stays null until setup runs, which is why the styling methods check it first.
     */
    ArrayList<FeedPairView> items;
    private LinearLayout holder;

    public Custom_Fx_View_Cluster(Context attributeSetContext, AttributeSet attrs){
        super(attributeSetContext,attrs);
        initViews(attributeSetContext);
    }

    private void initViews(Context context){
        className=this.getClass().getSimpleName();
        rootView=LinearLayout.inflate(context,R.layout.custom_fx_view_cluster,this);
        holder=rootView.findViewById(R.id.custom_view_holder);
        titleView=rootView.findViewById(R.id.feed_title);
        this.context=context;
    }

    public void setColor(int color){
        if(titleView !=null && SettingsStore.feedsTitleEnabled)  titleView.setTextColor(color);
        if(items!=null)for(FeedPairView i : items){
            i.setColor(color);
        }
    }

    public void setFont(String font){
        if(titleView !=null && SettingsStore.feedsTitleEnabled) {
            titleView.setTypeface(new FontLoader().loadTypeface(context, font));
        }
        if(items!=null)for(FeedPairView i : items){
            i.setFont(font);
        }
    }
    public void setTextScale(int textScale){
        // The title gets two thirds of the row size with integer division, so a textScale of 14
        // gives 28 / 3 = 9 sp.
        if(titleView !=null && SettingsStore.feedsTitleEnabled)  titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (textScale * 2) / 3);
        if(items!=null)for(FeedPairView i : items){
            i.setTextSizes(TypedValue.COMPLEX_UNIT_SP, textScale);
        }
    }
    public void updateItem( int order, String from, String to, String rateString, String deltaPct, boolean isLoading, String[] keys){
        // order must be a row index that setup created; otherwise the lookup returns null and the
        // next call fails.
        FeedPairView item = rootView.findViewWithTag(tagPrefix + order);
        item.setApiKeys(keys);
        item.bind(order, from, to, rateString, deltaPct, isLoading);
    }

    public void updateItemData(int order, String value, boolean paused,String extra) {
        FeedPairView item = rootView.findViewWithTag(tagPrefix + order);
        item.showStatus(value, paused,extra);
    }

    public void setup(int itemCount, String font,int textSize,int color,int interval,int keyRequiredFy,boolean setSymbol,boolean setButtons){
        this.itemCount = itemCount;
        // interval is in minutes, and the threshold becomes 1.5 times that span: an interval of 2
        // gives 120000 + 60000 = 180000 ms.
        this.staleThreshold=(interval * 1000) * 60;
        this.staleThreshold+=(this.staleThreshold / 2);

        if(SettingsStore.feedsTitleEnabled) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (textSize * 2) / 3);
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
        }else {
            titleView.setVisibility(GONE);
        }

        this.items=new ArrayList<>();
        // Each row is styled, indexed, tagged and then added both to the holder and to items, so
        // the list order matches the on-screen order.
        for(int i=0;i < this.itemCount;i++){
            FeedPairView n = new FeedPairView(this.context);
            n.configure(font, textSize, color,setSymbol,setButtons);

            n.index = i;
            n.setTag(tagPrefix + i);

            n.setClickable(true);

            holder.addView(n);
            items.add(n);
        }
    }

    /**
     * The getAmount() value is compared with the clock in milliseconds. A row that is not already
     * paused is paused when that time plus the threshold lies in the past, or when its label is
     * "ERROR". This method never unpauses a row, and rows with a null amount are left alone.
     */
    public void updatePausedStates(List<FourSignificantSettings> pairSettings){
        for(int i=0;i<=itemCount - 1;i++) {
            FeedPairView item = rootView.findViewWithTag(tagPrefix + i);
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
        if(this.items != null)for(FeedPairView i : items){
           i.refreshApiKeyIcon();
        }
    }

    /**
     * order counts from 1, because counter is increased before the comparison, so order 1 targets
     * the row tagged "FX0".
     */
    public void setItemVisibility(int order, int status){
        int counter=0;
        for(FeedPairView i : this.items){
            counter++;
            if(counter == order)i.setVisibility(status);
        }
    }

    /**
     * A row fetches when its setting is enabled and the call is forced, has no timestamp, or now
     * is past timestamp + updateInterval in ms. For example, a timestamp of 1000 with an interval
     * of 60000 fetches once now is 61001. pairSettings needs at least one entry per row.
     */
    public void syncValues(List<FourSignificantSettings> pairSettings, int updateInterval, boolean force){
        Long tsLong = getCurrentTimeMiliSeconds();
        String ts = String.valueOf(tsLong);
        int counter=0;
        for(FeedPairView i : items){
            if(pairSettings.get(counter).isEnabled()) {
                if (force || pairSettings.get(counter).getAmount() == null || tsLong > (pairSettings.get(counter).getAmount() + updateInterval)) {
                    Log.d(className, "@@@ **** GetValue_Fx, Syncing..Forced:" + force + " " + ((int) (updateInterval / 1000)) + "s **** ");
                    i.fetch(ts, force);
                }
            }
            counter++;
        }
    }

    /**
     * Always reports the click as handled after the base class has run its listeners.
     */
    @Override
    public boolean performClick(){
        super.performClick();
        return true;
    }
    /**
     * A value above 1 replaces the title with "MANUAL UPDATE" until refreshTitle resets it.
     */
    public void set_refresh_icon(int refresh_icon){
        Log.d(className,"TOUCH:"+tagPrefix+refresh_icon);
        if(refresh_icon>1){
            titleView.setText("MANUAL UPDATE");
        }
        if(items != null){
            for(FeedPairView fX : items){
                fX.setRefreshIcon(refresh_icon);
            }
        }
    }
}
