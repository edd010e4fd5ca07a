/*
 * Information dialog built from custom_tweak_on_dialog with a single OK button that closes it; it
 * stores nothing.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import ir.sellario.cryptowake2.R;

public class TweakOnDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    // GUI
    private Button okButton;

    private void onOkClicked(View v) {
        dismiss();
    }


    // LISTENERS
    @Override
    public void onClick(final DialogInterface dialogInterface, int button) {}

    // FRAGMENT
    public TweakOnDialogFragment() {}

    /**
     * Attaches an empty arguments Bundle; the dialog takes no parameters.
     */
    public static TweakOnDialogFragment newInstance() {
        TweakOnDialogFragment frag = new TweakOnDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customContent = inflater.inflate(R.layout.custom_tweak_on_dialog, null);
        builder.setView(customContent);

        // OK is a button in the layout, not a builder button, so its own listener does the closing
        // rather than the DialogInterface onClick.
        okButton  = customContent.findViewById(R.id.btn_ok);

        okButton.setOnClickListener(v -> onOkClicked(v));

        return builder.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        // Only calls super.
        super.onViewCreated(view, savedState);
    }

}
