/*
 * Stores a time of day as a count of minutes in a dialog preference, persists it as an int and
 * shows it as "HH:MM" in the summary. Every change goes through `setValue`, which stores,
 * persists, notifies dependents on a flip, refreshes the summary and calls `notifyChanged`. The
 * initial value is the persisted int, falling back to the XML integer default or 0. A
 * non-persistent preference keeps its value across instance-state saves in `SavedState`.
 */
package ir.sellario.cryptowake2.custom_preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

import java.util.Locale;

public class CustomTimePreference extends DialogPreference {
    private int minutes;

    /**
     * The only constructor takes attributes, so instances are built from XML or with an explicit
     * `AttributeSet`.
     */
    public CustomTimePreference(Context context,
                                AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init() {

    }

    private void syncSummary() {
        // Hours are minutes / 60 and minutes are the remainder, for example 125 gives "02:05".
        setSummary(String.format(Locale.getDefault(), "%02d:%02d", minutes / 60, minutes % 60));
    }

    @Override
    public boolean shouldDisableDependents() {
        // Delegates unchanged to the base class, so the minute count plays no part in the result.
        return super.shouldDisableDependents();
    }

    public int getValue() {
        return minutes;
    }

    public void setValue(int minutes) {
        // The dependents state is sampled before and after the change, so notifyDependencyChange runs only when that
        // state flips.
        final boolean wasBlocking = shouldDisableDependents();

        this.minutes = minutes;

        // `persistInt` writes only when the preference persists.
        persistInt(this.minutes);

        final boolean isBlocking = shouldDisableDependents();
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking);
        }

        syncSummary();
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray array, int index) {
        // A missing attribute yields 0, shown as "00:00".
        int minutes = array.getInt(index, 0);
        return minutes;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // An exact class match, not instanceof, so only this class's `SavedState` is unwrapped.
        if (state != null && state.getClass().equals(SavedState.class)) {
            // Restore the instance state
            SavedState myState = (SavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            setValue(myState.value);
        } else {
            // Restore the instance state
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference re-reads its value from storage, so only the base state is kept.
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
            defaultValue = 0;
        }
        // The cast relies on `onGetDefaultValue` returning a boxed int; a persisted int wins over
        // this default.
        int mValue = getPersistedInt((Integer) defaultValue);
        setValue(mValue);
    }

    /**
     * The parcel holds the base fields followed by `value`; the read and write orders must match.
     */
    private static class SavedState extends Preference.BaseSavedState {
        int value;

        SavedState(Parcel source) {
            super(source);
            value = source.readInt();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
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
