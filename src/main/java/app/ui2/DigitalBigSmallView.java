/*
 * Shows the time as a large hour field, a half-size minute field and an optional quarter-size
 * am/pm marker, inflated from its own layout. configure must run first because it binds the three
 * child views that setFont, setTextSize and updateTime use. updateTime splits one formatted string
 * from TimeFormatter into fields for the time zone captured at construction.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.font.FontLoader;
import app.font.TimeFormatter;

import ir.sellario.cryptowake2.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Digital clock with large hours and small minutes/am-pm.
 */
@RemoteViews.RemoteView
public class DigitalBigSmallView extends LinearLayout {
    private Context context;
    /**
     * Default zone ID captured once in the constructor; updateTime always formats for it, so later
     * zone changes are not followed.
     */
    private String timeZoneId;
    private TextView hourView;
    private TextView minuteView;
    private TextView amPmView;
    private boolean showAmPm;
    private TimeFormatter formatter;
    private String fontList;

    public DigitalBigSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        formatter = new TimeFormatter();
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = calendar.getTimeZone();
        timeZoneId = timeZone.getID();
        fontList = "";
        try {
            // Asset file names under fonts, joined into one list string; on IOException it stays
            // empty.
            fontList = Arrays.asList(getResources().getAssets().list("fonts")).toString();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    public void setFont(String fontName) {
        FontLoader loader = new FontLoader();
        Typeface typeface = loader.loadTypeface(context, fontName);
        hourView.setTypeface(typeface);
        minuteView.setTypeface(typeface);
        amPmView.setTypeface(typeface);
    }

    /**
     * Integer division halves and quarters the size: 30 gives 30, 15 and 7 sp.
     */
    public void setTextSize(int size) {
        hourView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        minuteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size / 2);
        // Resized even when the marker is hidden.
        amPmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size / 4);
    }

    public void configure(String fontName, int size, int color, int shadowColor, int shadowX, int shadowY, boolean showAmPm) {
        context.getResources();
        this.showAmPm = showAmPm;
        View root = inflate(context, R.layout.custom_clock_digital_bigsmall, this);
        hourView = root.findViewById(R.id.aod_clock_hour);
        minuteView = root.findViewById(R.id.aod_clock_minute);
        amPmView = root.findViewById(R.id.aod_clock_am_pm);
        FontLoader loader = new FontLoader();
        Typeface typeface = loader.loadTypeface(context, fontName);
        hourView.setTypeface(typeface);
        minuteView.setTypeface(typeface);
        hourView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        minuteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size / 2);
        hourView.setTextColor(color);
        minuteView.setTextColor(color);
        // The shadow radius comes from shadowY, and both the x and y offsets come from shadowX.
        hourView.setShadowLayer(shadowY, shadowX, shadowX, shadowColor);
        minuteView.setShadowLayer(shadowY, shadowX, shadowX, shadowColor);
        // Only a shown marker gets its font, size and color here; setFont and setTextSize still
        // update it while hidden.
        if (showAmPm) {
            amPmView.setTypeface(typeface);
            amPmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size / 4);
            amPmView.setTextColor(color);
            amPmView.setVisibility(VISIBLE);
        } else {
            amPmView.setVisibility(GONE);
        }
    }

    public void updateTime() {
        String formattedTime = formatter.formatAllTimeFields(timeZoneId);
        // The string must hold at least nine colon-separated fields, or the indexing below throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = formattedTime.split(":");
        if (showAmPm) {
            // With the marker, the hour comes from field 3 and the marker from field 8; without
            // it, the hour is field 2. Minutes are field 4 either way, and the leading spaces set
            // the smaller fields apart from the hour.
            hourView.setText(parts[3]);
            minuteView.setText(" " + parts[4]);
            amPmView.setText(" " + parts[8]);
        } else {
            hourView.setText(parts[2]);
            minuteView.setText(" " + parts[4]);
            // Cleared so the hidden marker holds no stale text.
            amPmView.setText("");
        }
    }
}
