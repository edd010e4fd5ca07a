/*
 * Holds one string value for a dialog preference, persists it as a string and shows it raw as the
 * summary. Every change goes through `setValue`, which stores the value, persists it, notifies
 * dependents on a flip, refreshes the summary and calls `notifyChanged`. The initial value is the
 * persisted string, falling back to the XML default or "01:01,07:01". When the preference is not
 * persistent, the value survives instance-state saves inside `SavedState`.
 */
package ir.sellario.cryptowake2.custom_preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

public class CustomDualTimePreference extends DialogPreference {
    private String value;

    public CustomDualTimePreference(Context context) {
        super(context);
        init();
    }

    public CustomDualTimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomDualTimePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomDualTimePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

    }

    private void syncSummary() {
        setSummary(value);
    }

    @Override
    public boolean shouldDisableDependents() {
        return super.shouldDisableDependents();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // The dependents state is sampled before and after the change, so notifyDependencyChange runs only when that
        // state flips.
        final boolean wasBlocking = shouldDisableDependents();

        this.value = value;

        // `persistString` writes only when the preference persists; otherwise the value lives only
        // in the field.
        persistString(this.value);

        final boolean isBlocking = shouldDisableDependents();
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking);
        }

        // The summary is the raw value, for example "01:01,07:01".
        syncSummary();
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray array, int index) {
        // Reads the XML default as a plain string; it is null when the attribute is absent, which
        // `onSetInitialValue` replaces.
        return array.getString(index);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // An exact class match, not instanceof, so only this class's `SavedState` is unwrapped and
        // any other state goes straight to the base.
        if (state != null && state.getClass().equals(SavedState.class)) {
            // Restore the instance state
            SavedState myState = (SavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            // `setValue` persists and notifies as well, so a restore replays a full value change.
            setValue(myState.value);
        } else {
            // Restore the instance state
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference already has the value in storage, read back through
        // `onSetInitialValue`, so only the base state is saved.
        if (isPersistent()) {
            return superState;
        }
        final SavedState myState = new SavedState(superState);
        myState.value = getValue();
        return myState;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        if (defaultValue == null) {
            defaultValue = "01:01,07:01";
        }
        // A persisted string wins; the default is used only when nothing is stored under the key.
        String sValue = getPersistedString((String) defaultValue);
        setValue(sValue);
    }

    /**
     * The parcel holds the base fields first and then `value`, so the reading constructor must
     * read in the same order that `writeToParcel` writes.
     */
    private static class SavedState extends Preference.BaseSavedState {
        String value;

        SavedState(Parcel source) {
            super(source);
            value = source.readString();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(value);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
