/*
 * A preference row that stores one int and shows it on a SeekBar from a custom layout. Its
 * starting value comes from onSetInitialValue, either the persisted int or the XML default read by
 * onGetDefaultValue. A user drag goes through onProgressChanged into updateProgress, which
 * persists the value and notifies the change listener.
 */
package ir.sellario.cryptowake2.custom_preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import ir.sellario.cryptowake2.R;

public class MySeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Starts at 0 and serves as the fallback when no persisted value exists on restore.
     */
    private int progress;

    public MySeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.my_seekbar_preference);
    }

    /**
     * The field and callChangeListener() change only when the value differs; the first branch runs on every call.
     */
    public void updateProgress(int progress) {
        if(shouldPersist()) {
            persistInt(progress);
        }
        if(progress != this.progress) {
            this.progress = progress;
            callChangeListener(progress);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        SeekBar seekbar = (SeekBar) view.itemView.findViewById(R.id.seekbar);
        // The listener is attached after the programmatic setProgress, and such calls report
        // fromUser false anyway.
        seekbar.setProgress(progress);
        seekbar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        // The XML default is read as an int; 0 if the attribute gives no int.
        return ta.getInt(index, 0);
    }

    @Override
    public void onProgressChanged(SeekBar seek, int newProgress, boolean fromUser) {
        // Only drags reach updateProgress, so rebinding never persists or fires the listener.
        if(!fromUser) {
            return;
        }
        updateProgress(newProgress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        // The restore path keeps the current field if nothing is persisted; otherwise the XML
        // default from onGetDefaultValue is applied.
        updateProgress(restore ? getPersistedInt(progress) : (Integer) defaultValue);
    }
}
