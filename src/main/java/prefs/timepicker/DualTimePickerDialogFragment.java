/*
 * Lets the user pick a start time and an end time for a dual-time preference, stored as one string
 * of the form "H:M,H:M". onCreate loads that string from the preference or from saved state.
 * onCreateDialogView builds two titled pickers stacked vertically, and onBindDialogView splits the
 * string to set them. onDialogClosed joins the picker values back together and saves them only on
 * a positive close that the change listener approves.
 */
package prefs.timepicker;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.preference.PreferenceDialogFragmentCompat;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.custom_preferences.CustomDualTimePreference;

@SuppressWarnings("ALL")
public class DualTimePickerDialogFragment
        extends PreferenceDialogFragmentCompat {
    private TimePicker startPicker;
    private TimePicker endPicker;
    private String timeRange;
    private int startHour, endHour, startMinute, endMinute;
    /**
     * Takes the text before the first colon, so "22:30" gives 22; non-digit text throws
     * NumberFormatException.
     */
    public static int parseHour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    /**
     * Takes the text after the first colon, so "22:30" gives 30; without a colon, index 1 does not
     * exist and ArrayIndexOutOfBoundsException is thrown.
     */
    public static int parseMinute(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }

    private CustomDualTimePreference getDualTimePreference(){
        return (CustomDualTimePreference) this.getPreference();
    }

    // Falls back to a fixed range while the pickers do not exist yet
    private String currentTimeRange(){
        if (startPicker == null || endPicker == null) return "0:3,6:0";
        // Values are joined without zero padding, so pickers at 7:05 and 18:00 produce "7:5,18:0",
        // which parseHour and parseMinute read back unchanged.
        return             startPicker.getCurrentHour() + ":" + startPicker.getCurrentMinute()  + "," +
                endPicker.getCurrentHour()  + ":" + endPicker.getCurrentMinute();

    }

    /**
     * The key goes under "key" in the arguments, where the preference dialog base class looks up
     * its preference.
     */
    public static DualTimePickerDialogFragment newInstance(String key) {
        DualTimePickerDialogFragment fragment = new DualTimePickerDialogFragment();
        Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        String start, end;
        // Only the first two comma-separated parts are used; a value with no comma falls back to
        // the default range below.
        String[] times = timeRange.split(",");
        if (times.length > 1) {
            start = times[0];
            end = times[1];
        }else{
            start = "0:30";
            end = "6:0";
        }


        startHour = parseHour(start);
        startMinute = DualTimePickerDialogFragment.parseMinute(start);
        endHour = DualTimePickerDialogFragment.parseHour(end);
        endMinute = DualTimePickerDialogFragment.parseMinute(end);
        // Relies on onCreateDialogView having created both pickers and onCreate having filled
        // timeRange.
        startPicker.setCurrentHour(startHour);
        startPicker.setCurrentMinute(startMinute);
        endPicker.setCurrentHour(endHour);
        endPicker.setCurrentMinute(endMinute);
    }

    @Override
    protected View onCreateDialogView(Context context) {
        startPicker = new TimePicker
                (new ContextThemeWrapper(getContext(), R.style.TimePickerDigital));
        endPicker = new TimePicker
                (new ContextThemeWrapper(getContext(), R.style.TimePickerDigital));

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView startTitle = new TextView(getContext());
        TextView endTitle = new TextView(getContext());

        startTitle.setText("Start Time");
        endTitle.setText("End Time");
        startTitle.setTextSize(2, 20f);
        endTitle.setTextSize(2, 20f);
        startTitle.setBackgroundColor(
                getContext().getResources().getColor(R.color.colorAccent));
        endTitle.setBackgroundColor(
                getContext().getResources().getColor(R.color.colorAccent));
        startTitle.setTextColor(Color.WHITE);
        endTitle.setTextColor(Color.WHITE);
        layout.setPadding(0,20,0,0);

        // Titles span the full width so their accent background forms a band, while pickers keep
        // their natural width.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams layoutParams2 =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Negative margins pull each picker closer to its title
        layoutParams2.setMargins(0,-80,0,-80);

        layout.addView(startTitle, layoutParams);
        layout.addView(startPicker,layoutParams2);
        layout.addView(endTitle, layoutParams);
        layout.addView(endPicker, layoutParams2);

        startTitle.setGravity(Gravity.CENTER);
        endTitle.setGravity(Gravity.CENTER);


        return layout;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            CustomDualTimePreference preference = this.getDualTimePreference();
            // Also updates timeRange, so the field matches what was offered to the listener.
            timeRange = currentTimeRange();
            // The value is written only if the change listener returns true; a negative close
            // leaves the preference untouched.
            if (preference.callChangeListener(timeRange)) {
                preference.setValue(timeRange);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On first creation the range comes from the preference; after recreation it comes from
        // the key written in onSaveInstanceState.
        super.onCreate(savedInstanceState);
        //noinspection ConstantConditions
        this.timeRange = savedInstanceState == null ?
                this.getDualTimePreference().getValue():savedInstanceState.getString("TimePickerDialogFragmentCompat.time");

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the live picker values rather than timeRange, so edits not yet confirmed are
        // restored in onCreate.
        savedInstanceState.putString("TimePickerDialogFragmentCompat.time",currentTimeRange());
    }



}
