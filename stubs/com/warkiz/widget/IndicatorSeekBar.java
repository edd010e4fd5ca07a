// Stand-in for the IndicatorSeekBar library (com.github.warkiz:IndicatorSeekBar), which no
// registry here serves: a platform SeekBar with the members the app calls (min/max/progress as
// float, tick count, OnSeekChangeListener). Ticks snap the progress to evenly spaced values.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    private int tickCount;

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMin(float min) {
        setMin(Math.round(min));
    }

    public void setMax(float max) {
        setMax(Math.round(max));
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
    }

    /** The nearest tick value; with fewer than two ticks every value is allowed. */
    private int snap(int progress) {
        if (tickCount < 2) return progress;
        float step = (getMax() - getMin()) / (float) (tickCount - 1);
        return Math.round(getMin() + Math.round((progress - getMin()) / step) * step);
    }

    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int snapped = snap(progress);
                if (fromUser && snapped != progress) {
                    setProgress(snapped);
                    return;
                }
                SeekParams params = new SeekParams(IndicatorSeekBar.this);
                params.progress = progress;
                params.progressFloat = progress;
                params.fromUser = fromUser;
                listener.onSeeking(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }
}
