/*
 * Seek-bar dialog that picks one integer within a range, with a checkbox for manual-only updates,
 * and returns both to the host activity. newInstance packs the settings into fragment arguments,
 * and onCreateDialog reads them back, builds the view, wires the listeners and shows the dialog.
 * The host must implement BrightnessDialogListener, which onAttach checks. Only the save button
 * calls onBrightnessSaved; cancel and default never report.
 */
package app.font;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.warkiz.widget.IndicatorSeekBar;

import ir.sellario.cryptowake2.R;

public class BrightnessDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private BrightnessDialogListener listener;
    private Button btnCancel;
    private Button btnDefault;
    private Button btnSave;
    private CheckBox checkbox;
    private boolean checkboxValue;
    private String description;
    private int defaultValue;
    private boolean hasLowerValues;
    private int maxValue;
    private IndicatorSeekBar seekBar;
    private TextView lowerValuesText;
    private TextView seekBarText;
    private TextView seekBarUnit;
    private TextView seekBarValue;
    private int savedValue;
    private int step;
    private String unit;
    private int minValue;

    public interface BrightnessDialogListener {
        void onBrightnessSaved(int value, boolean updateManually);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here with a ClassCastException
            // that names it, before any dialog is built.
            this.listener = (BrightnessDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BrightnessDialogListener");
        }
    }

    /**
     * The values go into the fragment's argument Bundle so they come back with the fragment. step
     * must be non-zero and description non-null, because onCreateDialog divides by step and reads
     * description's length.
     */
    public static BrightnessDialog newInstance(int minValue, int maxValue, int step, int defaultValue, int savedValue, boolean checkboxValue, String description, String unit, boolean hasLowerValues) {
        BrightnessDialog frag = new BrightnessDialog();
        Bundle args = new Bundle();
        args.putInt("Min", minValue);
        args.putInt("Max", maxValue);
        args.putInt("Step", step);
        args.putInt("Default_Val", defaultValue);
        args.putInt("Saved_Val", savedValue);
        args.putBoolean("Checkbox_Val", checkboxValue);
        args.putString("Description", description);
        args.putString("Unit", unit);
        args.putBoolean("hasLowerValues", hasLowerValues);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // newInstance stores no "title" entry, so dialogs built through it show the "Update
        // Interval" fallback.
        getDialog().setTitle(getArguments().getString("title", "Update Interval"));
        this.seekBar.requestFocus();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 2);
        this.minValue = getArguments().getInt("Min");
        this.maxValue = getArguments().getInt("Max");
        this.step = getArguments().getInt("Step");
        this.defaultValue = getArguments().getInt("Default_Val");
        this.savedValue = getArguments().getInt("Saved_Val");
        this.checkboxValue = getArguments().getBoolean("Checkbox_Val");
        this.description = getArguments().getString("Description");
        this.unit = getArguments().getString("Unit");
        this.hasLowerValues = getArguments().getBoolean("hasLowerValues");
        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_seekbar_dialog, null);
        this.seekBar = view.findViewById(R.id.seekbar);
        this.btnSave = view.findViewById(R.id.btn_save);
        this.btnCancel = view.findViewById(R.id.btn_cancel);
        this.btnDefault = view.findViewById(R.id.btn_default);
        this.checkbox = view.findViewById(R.id.checkbox);
        this.seekBarText = view.findViewById(R.id.seekbar_text);
        this.seekBarValue = view.findViewById(R.id.seekbar_value);
        this.seekBarUnit = view.findViewById(R.id.seekbar_unit);
        this.lowerValuesText = view.findViewById(R.id.txt_lower_values);
        if (this.hasLowerValues) {
            this.lowerValuesText.setVisibility(View.VISIBLE);
        } else {
            this.lowerValuesText.setVisibility(View.GONE);
        }
        // setMin is called only on API 26 and newer. On older versions the minimum is kept by
        // onSeeking and onSaveClicked, which reset any lower progress to minValue.
        if (Build.VERSION.SDK_INT >= 26) {
            this.seekBar.setMin(this.minValue);
        }
        this.seekBar.setMax(this.maxValue);
        this.seekBar.setProgress(this.savedValue);
        // Example: min 0, max 255 and step 5 give 255 / 5 + 1 = 52 ticks, which the check below
        // caps at 50. Min 10, max 0 and step 5 give −1, which is floored to 0.
        int tickCount = ((this.maxValue - this.minValue) / this.step) + 1;
        if (tickCount < 0) {
            tickCount = 0;
        }
        if (tickCount > 50) {
            this.seekBar.setTickCount(50);
        } else {
            this.seekBar.setTickCount(tickCount);
        }
        // The value label starts at the saved value, and the seek listener below keeps it updated
        // during drags.
        this.seekBarValue.setText(String.valueOf(this.savedValue));
        this.seekBarUnit.setText(this.unit);
        this.checkbox.setChecked(this.checkboxValue);
        this.checkbox.setText("Only Update Manually (Preserve Power)");
        // With an empty description, seekbar_text keeps whatever text the layout gives it.
        if (this.description.length() > 0) {
            this.seekBarText.setText(this.description);
        }
        this.btnSave.setOnClickListener(v -> onSaveClicked(v));
        this.btnCancel.setOnClickListener(v -> onCancelClicked(v));
        this.btnDefault.setOnClickListener(v -> onDefaultClicked(v));
        this.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> onManualToggled(buttonView, isChecked));
        this.seekBar.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                BrightnessDialog.this.seekBarValue.setText(String.valueOf(seekBar.getProgress()));
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                BrightnessDialog.this.seekBarValue.setText(String.valueOf(seekBar.getProgress()));
            }

            // Progress below minValue snaps the bar back to minValue, while the label shows the
            // progress reported by this event.
            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
                int progressValueBuffer = seekParams.progress;
                if (progressValueBuffer < BrightnessDialog.this.minValue) {
                    BrightnessDialog.this.seekBar.setProgress(BrightnessDialog.this.minValue);
                }
                BrightnessDialog.this.seekBarValue.setText(String.valueOf(progressValueBuffer));
            }
        });
        // Width and height are overridden on a copy of the window's attributes, and that copy is
        // applied after show().
        Dialog dialog = builder.setView(view).create();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = -1;
        lp.height = -2;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * Required by DialogInterface.OnClickListener but does nothing; the layout's own buttons are
     * wired in onCreateDialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    private void onSaveClicked(View v) {
        // Clamps once more before reporting, so a progress below minValue is reported as minValue.
        if (this.seekBar.getProgress() < this.minValue) {
            this.seekBar.setProgress(this.minValue);
        }
        this.listener.onBrightnessSaved(this.seekBar.getProgress(), this.checkbox.isChecked());
        getDialog().dismiss();
    }

    private void onCancelClicked(View v) {
        getDialog().dismiss();
    }

    private void onDefaultClicked(View v) {
        // Resets the bar to defaultValue and unchecks the box, which re-enables the controls
        // through onManualToggled. Nothing is reported until save is pressed.
        this.seekBar.setProgress(this.defaultValue);
        this.checkbox.setChecked(false);
    }

    private void onManualToggled(CompoundButton buttonView, boolean isChecked) {
        // Checked disables the bar and both labels, and unchecked enables them again; the chosen
        // progress itself is left as it is.
        this.seekBar.setEnabled(!isChecked);
        this.seekBarValue.setEnabled(!isChecked);
        this.seekBarUnit.setEnabled(!isChecked);
    }
}
