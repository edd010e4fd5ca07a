/*
 * Keeps the seek-bar value and view logic in a `SeekBarController`, and registers itself with that
 * controller as enable target, change listener and validator. The controller's callbacks map onto
 * preference storage: `isAllowed` persists an int and `isAccepted` asks the change listener. The
 * layout is `custom_seekbar_compat`, and the controller is bound to the item view each time the
 * holder binds.
 */
package ir.sellario.cryptowake2.custom_preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import ir.sellario.cryptowake2.R;
import prefs.timepicker.IntAcceptor;
import prefs.timepicker.IntChecker;

public class CustomSeekBarPrefCompat extends Preference implements View.OnClickListener,
        SeekBarController.Enableable, IntAcceptor, IntChecker {
    private SeekBarController seekBarController;

    public CustomSeekBarPrefCompat(Context context) {
        super(context);
        initController(null);
    }

    public CustomSeekBarPrefCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initController(attrs);
    }

    public CustomSeekBarPrefCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initController(attrs);
    }

    @TargetApi(21)
    public CustomSeekBarPrefCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initController(attrs);
    }

    private void initController(AttributeSet attrs) {
        setLayoutResource(R.layout.custom_seekbar_compat);
        // Every constructor ends here, so the controller is wired the same way whether or not XML
        // attributes are present.
        seekBarController = new SeekBarController(getContext(), false);
        seekBarController.setEnabledTarget(this);
        seekBarController.setChangeListener(this);
        seekBarController.setValidator(this);
        // Attributes are applied after listener and validator are registered with the controller.
        seekBarController.applyAttributes(attrs);
    }

    public void setSeekValue(int value) {
        seekBarController.setValue(value);
        // The boolean from `isAllowed` is discarded; the call persists the value the controller
        // holds after `setValue`, not necessarily the argument.
        isAllowed(seekBarController.getValue());
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Runs on every bind, since recycled item views must be reattached to the controller.
        seekBarController.bindView(holder.itemView);
    }

    @Override
    public void onClick(View v) {
        seekBarController.onClick(v);
    }

    @Override
    public boolean isAllowed(int val) {
        // `persistInt` returns false when the preference does not persist, so "allowed" here means
        // the value was stored.
        return persistInt(val);
    }

    @Override
    public boolean isAccepted(int val) {
        // A registered change listener that returns false rejects the value.
        return callChangeListener(val);
    }

    /**
     * Runs after super. The controller's current value is passed to getPersistedInt, and the result is written
     * back into the controller.
     */
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        super.onSetInitialValue(restorePersistedValue, defaultValue);
        // The controller's current value serves as fallback when nothing has been persisted yet.
        seekBarController.setValue(getPersistedInt(seekBarController.getValue()));
    }
}
