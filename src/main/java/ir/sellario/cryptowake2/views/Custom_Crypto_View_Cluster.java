/*
 * Builds and drives a vertical list of crypto price rows, each a FeedsPairView tagged CRYPTO
 * followed by its zero-based index. setupViews must run first: it creates the rows, stores the row
 * count and the staleness window, and styles the optional title. Later calls either find rows by
 * tag (bindView, updateValue, updatePausedState) or walk cryptoViews in order (styling,
 * syncIfStale, icons), and the feed lists passed in are read by the same index as the rows. Title
 * styling hinges on the shared SettingsStore.feedsTitleEnabled flag, and the chart choice is
 * written back to SettingsStore and the default SharedPreferences.
 */
package ir.sellario.cryptowake2.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.font.FontLoader;
import app.feeds.KlineIndicatorSettings;
import app.settings.SettingsStore;
import app.ui2.FeedsPairView;

import ir.sellario.cryptowake2.R;

import java.util.ArrayList;
import java.util.List;

public class Custom_Crypto_View_Cluster extends LinearLayout {

    /**
     * Rows in display order; index i holds the view tagged CRYPTO+i. Null until setupViews runs,
     * which the styling methods check for.
     */
    ArrayList <FeedsPairView> cryptoViews;
    private View container;
    private String logTag;
    private LinearLayout holder;
    private TextView titleView;
    private int count;
    /**
     * Staleness window in milliseconds used by updatePausedState, one and a half times the update
     * period given to setupViews.
     */
    private int intervalMs;
    private Context context;
    private static String tagPrefix = "CRYPTO";
    private static long getCurrentTimeMiliSeconds() {return System.currentTimeMillis();}
    private boolean singleMode=false;

    public Custom_Crypto_View_Cluster(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(final Context context) {
        container = inflate(context, R.layout.custom_crypto_view_cluster, this);
        logTag = this.getClass().getSimpleName();
        holder = (LinearLayout) container.findViewById(R.id.custom_view_holder);
        titleView = (TextView) container.findViewById(R.id.feed_title);
        this.context=context;
    }

    /**
     * Title styling applies only while SettingsStore.feedsTitleEnabled is set. Rows are skipped until
     * setupViews has created them.
     */
    public void setColor(int color) {

        if (titleView!=null&&SettingsStore.feedsTitleEnabled) {
            titleView.setTextColor(color);
        }
        if(cryptoViews==null) return;
        for (FeedsPairView v : cryptoViews) {
            v.setColor(color);
        }
    }

    public void setFont(String font) {
        if (titleView!=null&&SettingsStore.feedsTitleEnabled) {
            FontLoader fontLoader = new FontLoader();
            Typeface myTypeface = fontLoader.loadTypeface(context, font);
            titleView.setTypeface(myTypeface);

        }

        if(cryptoViews==null) return;
        for (FeedsPairView v : cryptoViews) {
            v.setFont(font);
        }
    }

    public void setTextSize(int size) {
        if (titleView!=null&&SettingsStore.feedsTitleEnabled) {
            // The title is sized at two thirds of the row size with integer division, e.g. size 14
            // gives 28/3 = 9 sp.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size*2/3);
        }
        if(cryptoViews==null) return;
        for (FeedsPairView v : cryptoViews) {
            v.setTextSizes(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
    public void bindView(int id, String caption, String description,String text, String iconName, boolean selected ,String[] apiKeys) {

        // id is the zero-based row index; findViewWithTag needs a row with that tag, so setupViews
        // must have run with a count above id.
        FeedsPairView view = (FeedsPairView)container.findViewWithTag(tagPrefix+id);
        view.setApiKeys(apiKeys);
        view.bind(id,caption,description, text,iconName, selected);

    }
    public void updateValue(int id, String value,boolean update, String message) {
        FeedsPairView view = (FeedsPairView)container.findViewWithTag(tagPrefix+id);
        Log.d("TEMPLOG","VIEW:"+tagPrefix+id +" VALUE:"+value +" MESSAGE:"+message);
        view.showResult(value,update,message);

    }
    public void setupViews(int count,String font, int textSize, int color,int updateSeconds, int apiCount,boolean displayDemo,boolean singleMode,boolean news) {
        this.count = count;
        Log.e("VIEWSCOUNT",""+this.count);

        this.singleMode=singleMode;
        // Single mode shows one row whatever count was passed.
        if (singleMode) this.count = 1;

        int infraSeconds=updateSeconds*1000;
        // E.g. updateSeconds 60 gives 60000 + 30000 = 90000 ms, so a feed counts as late after one
        // and a half periods.
        this.intervalMs=infraSeconds+infraSeconds/2;
        if (SettingsStore.feedsTitleEnabled){
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize*2/3);
        titleView.setTextColor(color);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(" -- "+tagPrefix+" -- ");
        FontLoader fontLoader = new FontLoader();
        Typeface myTypeface = fontLoader.loadTypeface(context, font);
        titleView.setTypeface(myTypeface);}
        else titleView.setVisibility(View.GONE);
        // Detaches the previous rows from the holder so repeated setup replaces them instead of
        // stacking new rows below.
        if (cryptoViews != null) {
            for (FeedsPairView old : cryptoViews) holder.removeView(old);
        }
        cryptoViews = new ArrayList<FeedsPairView>();
        int i;
        for (i = 0; i < this.count; i++) {


            FeedsPairView view = new FeedsPairView(context);
            view.configure(font,textSize,color,displayDemo,news);

            view.feedIndex=i;
            // This tag is how bindView, updateValue and updatePausedState locate the row.
            view.setTag(tagPrefix+i);
            view.setClickable(true);

            holder.addView(view);
            cryptoViews.add(view);
        }
    }


    public void updatePausedState(List <KlineIndicatorSettings > feeds){
        // Reads feeds by row index, so the list needs at least count entries. A row already paused
        // is left alone; otherwise it pauses when its amount plus intervalMs lies before now or
        // its label is ERROR. E.g. amount 1000000, intervalMs 90000, now 1100000: 1090000 <
        // 1100000, so it pauses. A null amount leaves the row unchanged.
        for(int i=0;i<=count-1;i++){
            FeedsPairView view = (FeedsPairView)container.findViewWithTag(tagPrefix+i);
            long now=System.currentTimeMillis();
            if(!view.getPaused() && feeds.get(i).getAmount()!=null) view.setPaused((feeds.get(i).getAmount()+intervalMs < now) || feeds.get(i).getLabel().equals("ERROR"));
        }
    }
    public void resetViews(){
        titleView.setText(" -- "+tagPrefix+" -- ");
        if(cryptoViews==null) return;
        for (FeedsPairView v : cryptoViews) {
                v.refreshApiKeyIcon();
        }
    }

    /**
     * id is one-based here: cnt is bumped before the comparison, so id 1 targets the first row
     * (tag CRYPTO0) and id 0 matches nothing.
     */
    public void setItemVisibility(int id, int visibility){

        int cnt=0;

        for (FeedsPairView v : cryptoViews) {
            cnt++;
            if(cnt==id){v.setVisibility(visibility);

           }

        }

    }

    /**
     * max is the feed index paired with the current row. A row starts a request when its feed is
     * enabled and either has no amount yet, its amount plus periodicity has passed, or sync forces
     * it; every request gets the same timestamp string taken on entry.
     */
    public void syncIfStale(List <KlineIndicatorSettings > feeds,int periodicity, boolean sync) {

        Long now = Custom_Crypto_View_Cluster.getCurrentTimeMiliSeconds();
        String nows=String.valueOf(now);

        if(cryptoViews==null || cryptoViews.size()<=0) return;
        int max=0;
        for (FeedsPairView v : cryptoViews) {
            if((feeds.get(max).isEnabled()) && (feeds.get(max).getAmount() == null || now > feeds.get(max).getAmount() + periodicity || sync))
            {     Log.d(logTag,"@@@ **** GetValue_Crypto, Syncing..Forced:" + sync + " "+periodicity/1000 +"s **** ");
                v.startRequest(nows,sync);
            }
            max++;
        }
    }
    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        super.performClick();

        return true;
    }
    /**
     * select is zero-based: only that row shows the chart icon, and the others turn INVISIBLE so
     * they keep their space.
     */
    public void set_chart_icon_switch(int select)
    {

        int i=0;
        for (FeedsPairView v : cryptoViews) {

            if(i==select) {
                v.setIcon_Resource(getResources().getDrawable(R.drawable.icon_chart1));
                v.setIcon_Visibility(VISIBLE);
            }
            else{
                v.setIcon_Visibility(INVISIBLE);
               }
            i++;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // the chart row alone is marked, so the row picked before loses its mark
        for (int k = 0; k < SettingsStore.cryptoFeeds.size(); k++) SettingsStore.cryptoFeeds.get(k).setCustom(k == select);
        // The choice is kept in three places: the saved feed list, the static chartSelected field
        // and the Chart_Selected preference.
        SettingsStore.saveObject("List_Object_Feeds_Crypto", SettingsStore.cryptoFeeds);
        SettingsStore.chartSelected=select;
        editor.putInt("Chart_Selected",select);
        editor.apply();


    }
    public void set_refresh_icon(int select)
    {

        Log.d(logTag, "TOUCH:" + tagPrefix + select);
        // Values above 1 switch the title to the manual-update label; resetViews puts the normal
        // title back.
        if(select>1) titleView.setText("MANUAL UPDATE");
        if(cryptoViews==null) return;
        for (FeedsPairView v : cryptoViews) {
            v.setRefreshIcon(select);
        }

    }
}
