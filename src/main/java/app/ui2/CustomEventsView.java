/*
 * Displays one event row, made of an icon, a title and a date, inside an inflated layout, with
 * setters for text, icon, colors and visibility. bind gives the title and the date the same
 * typeface and size, and all three parts one color. The view takes every touch for itself, so its
 * children never receive touch events.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.font.CurrencyFormatter;
import app.font.FontLoader;
import com.google.gson.Gson;
import app.settings.SettingsStore;

import ir.sellario.cryptowake2.R;

import java.io.IOException;
import java.util.Arrays;

public class CustomEventsView extends LinearLayout
{

    private Gson eventHelper;
    private CurrencyFormatter eventModel;
    private String simpleName;
    private TextView eventTitle;
    private TextView eventDate;
    private ImageView eventIcon;
    private Context context;
    private boolean paused;
    private ConstraintLayout eventFrame;
    private String label = "";
    private int offset = 0;
    public int displayMode;

    public CustomEventsView(Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context)
    {
        eventModel = new CurrencyFormatter();
        eventHelper = new Gson();
        simpleName = getClass().getSimpleName();
        View interator = LinearLayout.inflate(context, R.layout.custom_events_view_child, this);
        this.context = context;
        eventFrame = interator.findViewById(R.id.aod_events_custom_frame);
        eventIcon = interator.findViewById(R.id.aod_icon);
        eventTitle = interator.findViewById(R.id.aod_text);
        eventDate = interator.findViewById(R.id.aod_date);
    }

    private static long getCurrentTimeMiliSeconds()
    {
        return System.currentTimeMillis();
    }


    /**
     * Selection on a TextView is what lets it scroll as a marquee when it is ellipsized that way.
     */
    public void setTitleSelected(boolean isSelected)
    {
        eventTitle.setSelected(isSelected);
    }

    public void setDate(String text)
    {
        if (SettingsStore.debugLogging)
            Log.d(simpleName, "SAV: EVENTS");
        eventDate.setText(text);
    }

    public void setTitle(String text)
    {
        if (SettingsStore.debugLogging)
            Log.d(simpleName, "SAV: EVENTS");
        eventTitle.setText(text);
    }

    /**
     * The font name is passed to FontLoader, and size is treated as sp and halved by setTextSizes.
     */
    public void bind(String font, int size, int color)
    {
        try {
            String list = Arrays.asList(((CustomEventsView) this).getResources().getAssets().list("fonts")).toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Title and date always share the same typeface and size.
        setFont(font);
        setTextSizes(TypedValue.COMPLEX_UNIT_SP, size);
        setEventColor(color);
        setCalColor(color);

    }

    /**
     * Integer division halves the size before it is applied, so 25 gives 12, and values below 2
     * give 0.
     */
    public void setTextSizes(int TYPED, int some)
    {
        eventTitle.setTextSize(TYPED, some / 2);
        eventDate.setTextSize(TYPED, some / 2);
    }

    public boolean getPaused()
    {
        return paused;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        onTouchEvent(ev);
        return true;
    }

    /**
     * Tints the icon and colors the date; the title is colored separately by setEventColor.
     */
    public void setCalColor(int color)
    {

        eventIcon.setColorFilter(color);
        eventDate.setTextColor(color);
    }

    public void setEventColor(int color)
    {
        eventTitle.setTextColor(color);
    }


    public void setFont(String font)
    {
        Typeface tf = new FontLoader().loadTypeface(context, font);
        eventTitle.setTypeface(tf);
        eventDate.setTypeface(tf);
    }


    public void setIcon_Resource(Drawable drawable)
    {
        eventIcon.setImageDrawable(drawable);
    }

    public void setIcon_Visibility(int visibility)
    {
        eventIcon.setVisibility(visibility);
    }

    /**
     * Changes only the inner frame; this view itself keeps its own visibility.
     */
    public void setViewVisibility(int visibility)
    {
        eventFrame.setVisibility(visibility);
    }


}
