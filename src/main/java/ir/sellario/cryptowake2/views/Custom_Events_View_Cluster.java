/*
 * Holds a vertical list of calendar event rows (CustomEventsView) tagged EVENTS followed by a
 * one-based index. createViews builds the rows and keeps them in eventViews, bindEvents fills them
 * from QueryParams by that same index, and refreshViews restyles the kept rows and adds them
 * again. Highlighting walks the tags up to the count seen by the last bindEvents. The cluster
 * takes every touch itself instead of letting the rows receive it.
 */
package ir.sellario.cryptowake2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.feeds.QueryParams;
import app.settings.SettingsStore;
import app.ui2.CustomEventsView;

import ir.sellario.cryptowake2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Custom_Events_View_Cluster extends LinearLayout {

    private View container;
    private String logTag;
    private LinearLayout holder;
    private int count;
    private Context context;
    private static String tagPrefix = "EVENTS";
    /**
     * Formats with the device's default locale and time zone; e.g. pattern HH:mm renders the hour
     * and minute of the given instant.
     */
    private static String formatTime(long millis, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return formatter.format(calendar.getTime());
    }
    private boolean viewsEnabled;
    private int eventCount;
    ArrayList <CustomEventsView> eventViews;
    public Custom_Events_View_Cluster(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void setHighlight(boolean state){
        // eventCount comes from the last bindEvents, so before any binding this loop does nothing;
        // tags with no matching row are skipped.
        for(int i=1;i<=eventCount;i++){
            CustomEventsView view = (CustomEventsView)container.findViewWithTag(tagPrefix+i);
            if(view!=null) view.setTitleSelected(state);
        }
    }
    public void refreshViews(String color, int textSize, int fontType){
        // Empties the holder first, so with no kept rows the cluster shows nothing.
        holder.removeAllViews();
        if (eventViews==null || eventViews.size()<=0) return;

        for(CustomEventsView v:eventViews){

            v.bind(color,textSize,fontType);
            holder.addView(v);

        }

    }

    private void initViews(final Context context) {
        container = inflate(context, R.layout.custom_events_view_cluster, this);
        logTag = this.getClass().getSimpleName();
        holder = (LinearLayout) container.findViewById(R.id.custom_view_holder);
        this.context=context;
    }

    public void bindEvents(QueryParams[] queries) {
        int vId=0;
        eventCount=queries.length;
        for(QueryParams q:queries){
            // Query k (zero-based) fills the row tagged EVENTS+(k+1); queries beyond the created
            // rows find no view and are skipped.
            vId++;
            CustomEventsView view = (CustomEventsView)container.findViewWithTag(tagPrefix+vId);

            if(view!=null){
                view.setViewVisibility(VISIBLE);

                String format = SettingsStore.eventsStyleValue;
                String title=q.getSymbol();

                Long fromms=q.getSince();
                Long toms=q.getUntil();
                String fromTime=formatTime(fromms,"HH:mm");
                String toTime =formatTime(toms,"HH:mm");
                String date=formatTime(q.getSince(),format);
                // A period of 1 marks a full event, whose title leaves out the time range even
                // when hours are enabled.
                boolean full=(q.getPeriod()==1);
                // 8 is the value of View.GONE, so the icon is taken out of the layout.
                view.setIcon_Visibility(8);
                if(SettingsStore.eventsShowHours && !full) view.setTitle(title+" "+fromTime+"–"+toTime);
                else            view.setTitle(title);
                view.setDate(date);
                if(SettingsStore.eventsColorStyle.equals("from_calendar")){
                    // Zero values count as absent and leave the current colours in place.
                    if(q.getPrecision()!=0) view.setCalColor(q.getPrecision());
                    if(q.getOffset()!=0) view.setEventColor(q.getOffset());}

            }
       }

   }
    public void createViews(int eventCount,String color, int textSize, int fontType, boolean viewsEnabled) {

        holder.removeAllViews();
        this.count = eventCount;
        this.viewsEnabled=viewsEnabled;
        eventViews= new ArrayList<CustomEventsView>();
        // Rows are created only when viewsEnabled is false; otherwise eventViews stays empty and
        // the holder stays cleared.
        if(!viewsEnabled) {

            for (int i = 1; i <= eventCount; i++) {


                CustomEventsView view = new CustomEventsView(context);
                view.bind(color,textSize,fontType);
                view.displayMode=i;
                view.setTag(tagPrefix+i);
                view.setClickable(true);
                holder.addView(view);
                eventViews.add(view);

            }
        }
    }
    public void setHighlightState(int selection){

        // 1 clears the highlight and 2 sets it; any other value leaves the rows as they are.
        switch(selection)
        {
            case 1:
                setHighlight(false);
                break;
            case 2:
                setHighlight(true);
                break;

        }

    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Passes the event to this cluster's own touch handling before keeping it from the rows.
        onTouchEvent(event);
        // consume every touch here instead of passing it to the children
        return true;
    }

    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        super.performClick();

        return true;
    }
}
