/*
 * Shows hour and minute as two equal-size text views, with an optional half-size am/pm view,
 * inflated from its own layout. configure binds the three views and must run before setFont,
 * setTextSize or updateTime. updateTime splits one colon-separated string from TimeFormatter,
 * formatted for the zone captured at construction, across those views.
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
 * Digital clock with vertically stacked hours and minutes.
 */
@RemoteViews.RemoteView
public class DigitalVerticalView extends LinearLayout {
    private Context context;
    /**
     * Default zone ID captured once in the constructor; updates never refresh it.
     */
    private String timeZoneId;
    private TextView hourView;
    private TextView minuteView;
    private TextView amPmView;
    private boolean showAmPm;
    private TimeFormatter formatter;
    private String fontList;

    public DigitalVerticalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        formatter = new TimeFormatter();
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = calendar.getTimeZone();
        timeZoneId = timeZone.getID();
        fontList = "";
        try {
            // Asset file names under fonts as one list string; on IOException it stays empty.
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
     * Hour and minute share the size and the marker gets half, so 50 gives 50, 50 and 25 sp.
     */
    public void setTextSize(int size) {
        hourView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        minuteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        amPmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size / 2);
    }

    public void configure(String fontName, int size, int color, int shadowColor, int shadowX, int shadowY, boolean showAmPm) {
        context.getResources();
        this.showAmPm = showAmPm;
        View root = inflate(context, R.layout.custom_clock_digital_vertical, this);
        hourView = root.findViewById(R.id.aod_clock_hour);
        minuteView = root.findViewById(R.id.aod_clock_minute);
        amPmView = root.findViewById(R.id.aod_clock_am_pm);
        FontLoader loader = new FontLoader();
        Typeface typeface = loader.loadTypeface(context, fontName);
        hourView.setTypeface(typeface);
        minuteView.setTypeface(typeface);
        hourView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        minuteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        hourView.setTextColor(color);
        minuteView.setTextColor(color);
        // The shadow radius comes from shadowY, and both offsets come from shadowX.
        hourView.setShadowLayer(shadowY, shadowX, shadowX, shadowColor);
        minuteView.setShadowLayer(shadowY, shadowX, shadowX, shadowColor);
        // Only a shown marker gets its font, size and color here; setFont and setTextSize still
        // reach it while hidden.
        if (showAmPm) {
            amPmView.setTypeface(typeface);
            amPmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size / 2);
            amPmView.setTextColor(color);
            amPmView.setVisibility(VISIBLE);
        } else {
            amPmView.setVisibility(GONE);
        }
    }

    public void updateTime() {
        String formattedTime = formatter.formatAllTimeFields(timeZoneId);
        // At least nine colon-separated fields are needed, or the indexing below throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = formattedTime.split(":");
        if (showAmPm) {
            // With the marker, the hour is field 1 and the marker field 8; without it, the hour is
            // field 0. Minutes are field 4 in both branches, and no leading spaces are added.
            hourView.setText(parts[1]);
            minuteView.setText(parts[4]);
            amPmView.setText(parts[8]);
        } else {
            hourView.setText(parts[0]);
            minuteView.setText(parts[4]);
            // Cleared so the hidden marker holds no stale text.
            amPmView.setText("");
        }
    }
}
