/*
 * Drives a seekbar row with a value label, unit text and icon, plus title and summary views in
 * extended mode. It maps an int range min..max with a step onto seekbar progress 0..max-min. The
 * calls go in order: constructor, applyAttributes to read the XML config, then bindView to wire
 * the views. setValue and setMax only touch the seekbar once bindView has set it. A drag updates
 * the value and label, and releasing the thumb commits through setValue, which validates the value
 * and calls the change listener. The enabled state lives in the local flag or is delegated to an
 * Enableable target.
 */
package ir.sellario.cryptowake2.custom_preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.sellario.cryptowake2.R;


import prefs.timepicker.IntAcceptor;

import prefs.timepicker.IntChecker;

class SeekBarController implements SeekBar.OnSeekBarChangeListener,
        android.view.View.OnClickListener  {
    
    /**
     * isEnabled defers to this target only when the controller is not extended.
     */
    interface Enableable {
        boolean isEnabled();
        void setEnabled(boolean enabled);
       
    }

    private SeekBar seekBar;
    private Context context; 
    private TextView unitText;
    private ImageView icon;
    private TextView valueText;
    private int iconRes;
    private Enableable enabledTarget;
    private String unit;
    private String titleText;
    private String summaryText;
    private int min;
    private int max;
    private int step;
    private int value;
    private boolean enabled;
    private IntAcceptor changeListener;
    private IntChecker valueValidator;
    /**
     * Extended mode adds title and summary views and keeps the enabled state locally.
     */
    private boolean extended = false;
    private LinearLayout valueHolder;
    private TextView titleView;
    private TextView summaryView;
    SeekBarController(Context context, Boolean isExtended) {
        this.context = context; 
        this.extended = isExtended;
    }
    
    int getValue() {
        return value;
    }
    
    boolean isEnabled() {
        // In extended mode or without a target the local flag decides; otherwise the target's own
        // state does.
        return (extended || enabledTarget == null) ? enabled : enabledTarget.isEnabled();
    }

    void applyAttributes(AttributeSet attrs) {
        // Without attributes the range falls back to 0..100, step 1, value 0, enabled.
        if(attrs == null) {
            icon.setVisibility(View.GONE);
            min = 0;
            max = 100;
            value = 0;
            step = 1;
            enabled = true;
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SeekBarController);
        try {
            step = ta.getInt(R.styleable.SeekBarController_sbStep, 1);
            max = ta.getInt(R.styleable.SeekBarController_sbMax, 100);
            min = ta.getInt(R.styleable.SeekBarController_sbMin, 0);
            // Before bindView the seekBar is null, so these calls only store the fields; bindView
            // applies the range.
            setMax(max);
            setMin(min);
            unit = ta.getString(R.styleable.SeekBarController_sbUnit);
            // In extended mode this android:defaultValue reading is overwritten below by sbValue.
            value = attrs.getAttributeIntValue( "http://schemas.android.com/apk/res/android", "defaultValue", 0);
            
            // Falls back to the adjust drawable when no sbIcon is given.
            iconRes = ta.getResourceId(R.styleable.SeekBarController_sbIcon, R.drawable.adjust);
            if(extended) {
                titleText = ta.getString(R.styleable.SeekBarController_sbTitle);
                summaryText = ta.getString(R.styleable.SeekBarController_sbSummary);
                value = ta.getInt(R.styleable.SeekBarController_sbValue, 0);
                enabled = ta.getBoolean(R.styleable.SeekBarController_sbEnabled, true);
            }
           
        } finally {
            // The recycle in finally releases the TypedArray even if a read throws.
            ta.recycle();
        }
    }

    void bindView(View view) {
        if(extended) {
            titleView = (TextView) view.findViewById(android.R.id.title);
            summaryView = (TextView) view.findViewById(android.R.id.summary);
            titleView.setText(titleText);
            summaryView.setText(summaryText);
        }
        view.setClickable(false);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        unitText = (TextView) view.findViewById(R.id.measurement_unit);
        icon = (ImageView) view.findViewById(R.id.icon);
        valueText = (TextView) view.findViewById(R.id.seekbar_value);
        // Now that the seekbar exists, its range becomes max-min; with min 10 and max 50 the bar
        // runs 0..40.
        setMax(max);
        seekBar.setOnSeekBarChangeListener(this);
        unitText.setText(unit);
        // setValue clamps, validates, places the thumb and notifies the listener; the label then
        // shows whatever value the field holds.
        setValue(value);
        valueText.setText(String.valueOf(value));
        Drawable iconDrawable = context.getResources().getDrawable(iconRes);
        icon.setImageDrawable(iconDrawable);
        valueHolder = (LinearLayout) view.findViewById(R.id.value_holder);
        // skipTarget is true, so binding only mirrors the state into views without pushing it back
        // to the target.
        updateEnabled(isEnabled(), true);
    }
    
    void setValidator(IntChecker validator) {
        this.valueValidator = validator;
    }

    @Override
    public void onClick(View v) {
       
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is an offset from min. With min 10, max 50, step 5 and progress 13: val 23,
        // remainder 3, round(4.6)=5, giving 25.
        int val = progress + min; 
        if(val > max) {
            val = max;
        } else if(val < min) {
            val = min; 
        } else {
            // snap to the nearest multiple of the step
            final int changed = val % step; 
            // Rounding is skipped when step is 1 or val is already a multiple of step; the rounded
            // result is clamped back into range.
            if(!(step == 1 || changed == 0)) {
                val = Math.round(val / (float) step) * step;
                val = Math.max(min, Math.min(max, val));
            }
        } 
        // A rejected value leaves the field and label unchanged until onStopTrackingTouch moves
        // the thumb back to the last accepted value.
        if(valueValidator != null && !valueValidator.isAccepted(val)) {
            return; 
        }
        // During a drag only the field and label change; the listener hears nothing until the
        // touch ends.
        value = val;
        valueText.setText(String.valueOf(val));
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing commits the snapped value: the thumb moves to it, which re-enters
        // onProgressChanged with the same value, and the listener is called.
        setValue(value);
    }

    void setValue(int value) {
        if(value < min) {
            value = min;
        }
        if(value > max) {
            value = max;
        }
        // The validator sees the clamped value; a rejection keeps the previous value and skips the
        // listener.
        if(valueValidator != null && !valueValidator.isAccepted(value)) {
            return; 
        }
        this.value = value;
        if(seekBar != null) {
            seekBar.setProgress(value - min);
        }
        if(changeListener != null) {
            // The listener receives the committed value, and its return value is not used here.
            changeListener.isAllowed(value);
        }
    }

    void updateEnabled(boolean enabled, boolean skipTarget) {
        this.enabled = enabled;
        // With skipTarget false the new state is also pushed to the Enableable target.
        if(enabledTarget != null && !skipTarget) {
            enabledTarget.setEnabled(enabled);
        }
        // The views are assigned together in bindView, so this one null check guards them all.
        if(seekBar != null) {
            seekBar.setEnabled(enabled);
            icon.setEnabled(enabled);
            valueText.setEnabled(enabled);
            valueHolder.setClickable(enabled);
            valueHolder.setEnabled(enabled);
            unitText.setEnabled(enabled);
            if(extended) {
                titleView.setEnabled(enabled);
                summaryView.setEnabled(enabled);

            }
        }
    }

    void setMax(int max) {
        this.max = max;
        if(seekBar != null) {
            // The thumb is re-placed so it keeps representing the same value under the new range.
            seekBar.setMax(max - min);
            seekBar.setProgress(value - min);
        }
    }
    public void setMin(int min) {
        // Only the field changes; the seekbar range picks up the new min on the next setMax.
        this.min = min;
    }

    void setChangeListener(IntAcceptor changeListener) {
        this.changeListener = changeListener;
    }

    void setEnabledTarget(Enableable enabledTarget) {
        this.enabledTarget = enabledTarget;
    } 
    
}
