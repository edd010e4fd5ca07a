/*
 * Dialog with three custom buttons that record, in the "Usage" preferences, whether the
 * instant-lock message was shown. Cancel marks it shown and closes. Later stores false and closes.
 * Fix turns on the overlay trick in the default preferences and in SettingsStore, marks the
 * message shown, and opens system security settings without closing. The preferences and editors
 * are assigned in onCreateDialog, so the button handlers depend on that having run first.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import ir.sellario.cryptowake2.R;

import app.settings.SettingsStore;

public class TweakDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Default preferences hold the overlay setting; the separate "Usage" file holds the message
     * flag.
     */
    private SharedPreferences            defaultPrefs;
    private SharedPreferences            usagePrefs;
    private SharedPreferences.Editor     defaultEditor;
    private SharedPreferences.Editor     usageEditor;

    // GUI
    private Button cancelButton;
    private Button fixButton;
    private Button laterButton;

    private void onCancelClicked(View v) {
        usageEditor.putBoolean("Shown_Instant_Lock_Message", true).apply();
        dismiss();
    }

    private void onFixClicked(View v) {
        // The setting is stored on disk and also in the static SettingsStore field, so code that
        // reads the field sees the change without reloading preferences.
        defaultEditor.putBoolean("Enable_Overlay_Trick", true).apply();
        SettingsStore.enableOverlayTrick = true;
        usageEditor.putBoolean("Shown_Instant_Lock_Message", true).apply();
        // The dialog is not dismissed here; it stays open behind the settings screen.
        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }

    private void onLaterClicked(View v) {
        // Stores false, unlike cancel, so the flag ends up in the not-shown state.
        usageEditor.putBoolean("Shown_Instant_Lock_Message", false).apply();
        dismiss();
    }

    // LISTENERS
    @Override
    public void onClick(final DialogInterface dialogInterface, int button) {}

    // FRAGMENT
    public TweakDialogFragment() {}

    /**
     * Attaches an empty arguments Bundle; the dialog takes no parameters.
     */
    public static TweakDialogFragment newInstance() {
        TweakDialogFragment frag = new TweakDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        defaultEditor = defaultPrefs.edit();
        usagePrefs = getActivity().getSharedPreferences("Usage", Context.MODE_PRIVATE);
        usageEditor = usagePrefs.edit();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The parent is null because AlertDialog hosts the inflated view itself.
        View customContent = inflater.inflate(R.layout.custom_tweak_dialog, null);
        builder.setView(customContent);

        cancelButton  = customContent.findViewById(R.id.btn_cancel);
        fixButton     = customContent.findViewById(R.id.btn_fix);
        laterButton   = customContent.findViewById(R.id.btn_later);

        // These custom buttons close the dialog through their own listeners; the builder adds no
        // standard dialog buttons.
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        fixButton.setOnClickListener(v -> onFixClicked(v));
        laterButton.setOnClickListener(v -> onLaterClicked(v));

        return builder.create();
    }

    /**
     * Only calls super.
     */
    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
    }

}
