/*
 * Saves the current theme as an archive under a name and creator the user types in. onCreateView
 * prefills both fields from the "Usage" preferences and previews image_big.png from the private
 * theme_cache directory. On Save, onClick checks both fields, writes manifest.info into
 * theme_cache, zips that directory to CryptoWake/themes/<name>.cwx on external storage, and asks
 * the target SavedThemesFragment to reload its list before dismissing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import themes.SavedThemesFragment;

import ir.sellario.cryptowake2.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.font.CryptoUtils;
import app.font.ZipUtils;

public class ThemeSaveDialog extends androidx.fragment.app.DialogFragment
        implements View.OnClickListener {

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private String themeFileName;
    private EditText nameInput;
    private EditText creatorInput;

    ThemeSaveListener listener;

    @Override
    public void show(androidx.fragment.app.FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        listener = (ThemeSaveListener) getDialog();
    }

    @Override
    public void onClick(View view) {

        Vibrator v = (Vibrator) this.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        context = getDialog().getContext();
        // The editor is opened on every click, but only the Save branch writes to it.
        prefsEditor = context.getSharedPreferences("Usage", Context.MODE_PRIVATE).edit();

        switch (view.getId()) {
            // Cancel breaks out to the dismiss at the end without writing anything.
            case R.id.btn_theme_cancel:
                break;
            case R.id.btn_theme_save:
                // Empty fields are checked in order, name first, so with both empty only the name
                // flashes; the flash starts after 1000 ms, lasts 700 ms, and the early return
                // keeps the dialog open.
                if (nameInput.getText().length() < 1) {
                    YoYo.with(Techniques.Flash).delay(1000).duration(700).playOn(nameInput);
                    return;
                }
                if (creatorInput.getText().length() < 1) {
                    YoYo.with(Techniques.Flash).delay(1000).duration(700).playOn(creatorInput);
                    return;
                }
                String name = nameInput.getText().toString();
                // Spaces and characters not allowed in file names are replaced, only in the file
                // name. For example, "Night Blue" becomes "Night_Blue.cwx", while the manifest
                // keeps "Night Blue".
                String nameUnderscored = name.replace(" ", "_").replaceAll("[\\\\/:*?\"<>|]", "_");
                String creator = creatorInput.getText().toString();
                // The Validation row holds the result of CryptoUtils.encryptWithDeviceId on a
                // fixed text with this dialog's context, so its value comes from that helper and
                // not from anything the user typed.
                String validationField = CryptoUtils.encryptWithDeviceId("THIS IS MINE", getDialog().getContext());
                // The creator is stored before any file is written, so it is remembered for the
                // next prefill even when zipping fails.
                prefsEditor.putString("Theme_Creator_Name", creator).apply();

                ContextWrapper cw = new ContextWrapper(context);
                File directory = cw.getDir("theme_cache", Context.MODE_PRIVATE);
                // Six key-value rows, passed with "<>" to ZipUtils.writeCsv; Theme_Name and
                // Theme_Creator are the keys ThemeOptionsDialog reads back for display, and epoch
                // is the save time in milliseconds from System.currentTimeMillis.
                ArrayList<String[]> infoRows = new ArrayList<String[]>();
                String[] infoRowName = {"Theme_Name", name};
                String[] infoRowCreator = {"Theme_Creator", creator};
                String[] infoRowEpoch = {"epoch", String.valueOf(System.currentTimeMillis())};
                String[] infoRowValidation = {"Validation", validationField};
                String[] infoRowEncrypted = {"Encrypted", "false"};
                String[] infoRowThemeStructure = {"Theme_Structure", "1"};
                infoRows.add(infoRowName);
                infoRows.add(infoRowCreator);
                infoRows.add(infoRowEpoch);
                infoRows.add(infoRowValidation);
                infoRows.add(infoRowEncrypted);
                infoRows.add(infoRowThemeStructure);
                // manifest.info goes into theme_cache next to image_big.png, the directory that is
                // zipped below.
                File infoFile = new File(directory, "manifest.info");
                ZipUtils.writeCsv(infoRows, infoFile.getPath(),"<>");

                // This is the same external path that ThemeOptionsDialog reads saved themes from.
                File themesDir = new File(Environment.getExternalStorageDirectory() + File.separator +
                        "CryptoWake", "themes");

                // On an IOException the method returns without reloading the target fragment,
                // and the dialog stays open.
                try {
                    ZipUtils.zipFiles(directory.getPath(), themesDir.getPath() + "/" + nameUnderscored + ".cwx", true);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                // Vibrates only after the archive was written, since a failed zip returns above.
                if (v != null && v.hasVibrator()) {
                    v.vibrate(100);
                }

                // getTargetFragment is cast to SavedThemesFragment, so the caller must set such a
                // target; with no target the reload is skipped and the dialog still dismisses.
                SavedThemesFragment savedThemesFragment = (SavedThemesFragment) getTargetFragment();
                if (savedThemesFragment != null) {
                    savedThemesFragment.reloadThemes();
                }

                break;
            default:
                // An unknown view id returns without dismissing.
                return;
        }
        ThemeSaveDialog.this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            themeFileName = getArguments().getString("ThemeFileName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_theme_save, container, false);
        context = getDialog().getContext();

        nameInput = (EditText)view.findViewById(R.id.edit_theme_name);
        creatorInput = (EditText)view.findViewById(R.id.edit_creator_name);

        prefs = context.getSharedPreferences("Usage", Context.MODE_PRIVATE);
        // Last_Theme_Name is only read here, while Theme_Creator_Name is the value onClick stores
        // on each save; missing keys give empty fields.
        nameInput.setText(prefs.getString("Last_Theme_Name", ""));
        creatorInput.setText(prefs.getString("Theme_Creator_Name", ""));

        context = getDialog().getContext();
        Button saveButton = (Button)view.findViewById(R.id.btn_theme_save);
        Button cancelButton = (Button)view.findViewById(R.id.btn_theme_cancel);
        ImageView imageView = (ImageView) view.findViewById(R.id.themeimage);

        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("theme_cache", Context.MODE_PRIVATE);


        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
        // which leaves the preview empty.
        File imageFile = new File(directory, "image_big.png");
        Bitmap bmp = BitmapFactory.decodeFile(imageFile.getPath());
        imageView.setImageBitmap(bmp);

        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


    public interface ThemeSaveListener {
    }
}
