/*
 * Shows the time in one text view, with an optional half-size am/pm view. configure inflates the
 * layout and binds both views, so it must come before setFont, setTextSize and updateTime. Each
 * updateTime asks TimeFormatter for a two-element result for the zone captured at construction,
 * choosing the am/pm or plain formatter by the flag set in configure.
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
import app.settings.SettingsStore;

import ir.sellario.cryptowake2.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Standard digital clock view.
 */
@RemoteViews.RemoteView
public class DigitalStandardView extends LinearLayout {
    private Context context;
    /**
     * Default zone ID fixed in the constructor and used by every update.
     */
    private String timeZoneId;
    private TextView clockView;
    private TextView amPmView;
    private boolean showAmPm;
    private TimeFormatter formatter;
    private String fontList;

    public DigitalStandardView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        clockView.setTypeface(typeface);
        amPmView.setTypeface(typeface);
    }

    public void setTextSize(int size) {
        clockView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        // Integer division halves the size: 45 gives 22 sp.
        amPmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size / 2);
    }

    public void configure(String fontName, int size, int color, int shadowColor, int shadowX, int shadowY, boolean showAmPm) {
        context.getResources();
        this.showAmPm = showAmPm;
        View root = inflate(context, R.layout.custom_clock_digital_standard, this);
        clockView = root.findViewById(R.id.aod_clock);
        amPmView = root.findViewById(R.id.aod_clock_am_pm);
        FontLoader loader = new FontLoader();
        Typeface typeface = loader.loadTypeface(context, fontName);
        clockView.setTypeface(typeface);
        clockView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        clockView.setTextColor(color);
        // The radius comes from shadowY and both offsets from shadowX; the am/pm view gets no
        // shadow.
        clockView.setShadowLayer(shadowY, shadowX, shadowX, shadowColor);
        // A hidden marker keeps its layout defaults for size and color until setTextSize changes
        // its size.
        if (showAmPm) {
            amPmView.setTypeface(typeface);
            amPmView.setVisibility(VISIBLE);
            amPmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size / 2);
            amPmView.setTextColor(color);
        } else {
            amPmView.setVisibility(GONE);
        }
    }

    public void updateTime() {
        if (showAmPm) {
            // Element 0 goes to the main view and element 1 to the marker.
            // SettingsStore.showClockSeconds is read on every update, so a change applies on the
            // next updateTime call without reconfiguring.
            clockView.setText(formatter.formatTimeAmPm(timeZoneId, SettingsStore.showClockSeconds)[0]);
            amPmView.setText(formatter.formatTimeAmPm(timeZoneId, SettingsStore.showClockSeconds)[1]);
        } else {
            clockView.setText(formatter.formatTime(timeZoneId, SettingsStore.showClockSeconds)[0]);
            // In this branch configure has hidden the marker, so element 1 is set but not shown.
            amPmView.setText(formatter.formatTime(timeZoneId, SettingsStore.showClockSeconds)[1]);
        }
    }
}
