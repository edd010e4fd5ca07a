package ir.sellario.cryptowake2.custom_preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import ir.sellario.cryptowake2.R;

/**
 * A checkbox setting that also leads to a screen of its own settings: the box switches the
 * setting on and off, a tap on the row opens the preference's android:fragment (without one, the
 * row toggles the box as a plain checkbox does). Changes of the box are told to a
 * CheckboxChangeListener.
 */
public class CheckboxSettingPreference extends CheckBoxPreference {

    /** Told when the box changes. */
    public interface CheckboxChangeListener {
        default void onCheckboxChanged(CheckboxSettingPreference preference, boolean checked) {
        }
    }

    private CheckboxChangeListener checkboxChangeListener;

    public CheckboxSettingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.pref_checkbox_setting);
    }

    public void setCheckboxChangeListener(CheckboxChangeListener listener) {
        checkboxChangeListener = listener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View box = view.findViewById(android.R.id.checkbox);
        box.setOnClickListener(v -> {
            super.onClick();
            ((Checkable) v).setChecked(isChecked());
        });
    }

    @Override
    protected void onClick() {
        if (getFragment() == null) {
            super.onClick();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && checkboxChangeListener != null) {
            checkboxChangeListener.onCheckboxChanged(this, checked);
        }
    }
}
