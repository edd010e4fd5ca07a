package ir.sellario.cryptowake2.custom_preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import java.util.TimeZone;

public class AutoCompletePreference extends EditTextPreference {
    private AutoCompleteTextView autoCompleteView = null;
    public AutoCompletePreference(Context context) {
        super(context);
    }

    public AutoCompletePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompletePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the replacement view, which stays null until the dialog view has been bound once.
     */
    @Override
    public EditText getEditText() {
        return autoCompleteView;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Puts an AutoCompleteTextView in place of the framework's edit field, in the same parent. It
        // keeps the layout params, id and current text, so lookups by android.R.id.edit still find
        // a field.
        EditText oldEditText = (EditText) view.findViewById(android.R.id.edit);
        ViewGroup.LayoutParams layoutParams = oldEditText.getLayoutParams();
        ViewGroup parentView = (ViewGroup) oldEditText.getParent();
        String txt = oldEditText.getText().toString();
        // Hidden, not removed: the framework's showDialog still asks this field for the window's
        // insets controller (to show the keyboard), which a detached view does not have.
        oldEditText.setVisibility(View.GONE);
        autoCompleteView = new AutoCompleteTextView(getContext());
        autoCompleteView.setLayoutParams(layoutParams);
        autoCompleteView.setId(android.R.id.edit);
        autoCompleteView.setText(txt);
        autoCompleteView.setCompletionHint("US/Hawaii");
        // Suggestions appear after the first typed character.
        autoCompleteView.setThreshold(1);

        // configure list of autocompletion IDs below
        String [] ids = TimeZone.getAvailableIDs();
        // Offers every time zone ID known to the runtime.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, ids);
        autoCompleteView.setAdapter(arrayAdapter);
        // addView appends at the end of the parent, not at the old field's index.
        parentView.addView(autoCompleteView);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            if (autoCompleteView != null) {
                String value = autoCompleteView.getText().toString();
                // The text is stored only after the positive button, and only if the change
                // listener accepts it.
                if (callChangeListener(value)) {
                    setText(value);
                }
            }
        }
    }
}
