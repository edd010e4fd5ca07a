/*
 * Opens one preference screen, chosen by the launching intent's "XML" extra, and swaps the default
 * dialogs for custom time preferences with time pickers. onCreate copies the extra into the
 * arguments of a Screen fragment. Screen looks up that name as an xml resource and inflates it.
 */
package ir.sellario.cryptowake2.preferences_menu;

import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import ir.sellario.cryptowake2.custom_preferences.CustomDualTimePreference;
import ir.sellario.cryptowake2.custom_preferences.CustomTimePreference;
import prefs.timepicker.DualTimePickerDialogFragment;

/**
 * Hosts the settings-menu screens made of AndroidX preferences (seek bars, font lists, times),
 * which the framework Preferences_Menu cannot show. Extra "XML" names the res/xml screen.
 */
public class PrefsCompat_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its Screen back from the fragment manager, arguments included,
        // so adding one here again would stack a second screen.
        if (savedInstanceState == null) {
            Screen screen = new Screen();
            Bundle args = new Bundle();
            args.putString("XML", getIntent().getStringExtra("XML"));
            screen.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, screen).commit();
        }
    }

    public static class Screen extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The resource is found by name at runtime; getIdentifier returns 0 for a name with no
            // xml resource.
            int xml = getResources().getIdentifier(requireArguments().getString("XML"), "xml",
                    requireContext().getPackageName());
            setPreferencesFromResource(xml, rootKey);
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            if (preference instanceof CustomDualTimePreference) {
                DialogFragment dialog = DualTimePickerDialogFragment.newInstance(preference.getKey());
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), "DualTimePicker");
            } else if (preference instanceof CustomTimePreference) {
                CustomTimePreference time = (CustomTimePreference) preference;
                // The value is minutes since midnight, split for the 24-hour picker: 450 opens at
                // 7:30, and picking 8:15 stores 495 unless the change listener rejects it.
                new TimePickerDialog(requireContext(), (view, hour, minute) -> {
                    if (time.callChangeListener(hour * 60 + minute)) {
                        time.setValue(hour * 60 + minute);
                    }
                }, time.getValue() / 60, time.getValue() % 60, true).show();
            } else {
                // Any other preference keeps the library's own dialog.
                super.onDisplayPreferenceDialog(preference);
            }
        }
    }
}
