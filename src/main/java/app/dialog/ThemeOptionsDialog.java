/*
 * Lets the user choose which of six theme parts (widgets, fonts, colors, sizes, animations, misc)
 * to apply from one theme, either a bundled theme or one saved as an archive on external storage.
 * The usage string from the arguments picks the branch: onCreateView uses it to build the preview,
 * name fields and button layout, and onClick uses it to decide what Load does. Load turns the
 * checkbox states into a map and hands it to SettingsStore2.applyThemeFiltered with "RAW" for
 * bundled themes or "RAW_SAVED" for saved ones. For a saved theme that is not validated while
 * SettingsStore.themesPackLocked is set, Load opens the purchase screen instead.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import app.font.FontLoader;
import app.font.ZipUtils;
import app.font.ImageUtils;
import app.settings.SettingsStore;
import app.settings.SettingsStore2;

public class ThemeOptionsDialog extends DialogFragment
        implements View.OnClickListener {

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private Button allButton;
    private Button noneButton;
    private Button loadButton;
    private CheckBox checkWidgets;
    private CheckBox checkFonts;
    private CheckBox checkColors;
    private CheckBox checkSizes;
    private CheckBox checkAnims;
    private CheckBox checkMisc;
    private TextView nameText;
    private TextView creatorText;
    private LinearLayout checkboxFrame;
    private TextView hintText;

    private String themeFileName;
    private String creatorName;
    /**
     * Holds "THEMES" or "THEMES_SAVED"; any other value leaves the preview image unset and makes
     * Load do nothing.
     */
    private String usage;
    /**
     * Only set for "THEMES_SAVED"; false together with a locked themes pack switches the dialog to
     * its Unlock layout.
     */
    private boolean isValidated;

    /**
     * The three value slots mean different things per usage: for "THEMES", Val1 is a bundled file
     * name listed in R.array.style_themes_files; for "THEMES_SAVED", Val1 is the archive's file
     * name inside CryptoWake/themes, Val2 the creator and Val3 the validation flag. For "THEMES",
     * Val2 and Val3 are stored but not read by onCreate.
     */
    public static ThemeOptionsDialog newInstance(String usage, String val1, String val2, boolean val3) {
        ThemeOptionsDialog dialog = new ThemeOptionsDialog();
        Bundle args = new Bundle();
        args.putString("Usage", usage);
        args.putString("Val1", val1);
        args.putString("Val2", val2);
        args.putBoolean("Val3", val3);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ThemeOptionsListener host = (ThemeOptionsListener) getDialog();

    }

    @Override
    public void onClick(View view) {

        // Every click, including All and None, vibrates for 100 ms when the device has a vibrator.
        Vibrator v = (Vibrator) this.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (v.hasVibrator()) {
            v.vibrate(100);
        }
        context = getDialog().getContext();
        prefs = context.getSharedPreferences("Usage", Context.MODE_PRIVATE);
        prefsEditor = context.getSharedPreferences("Usage", Context.MODE_PRIVATE).edit();

        switch (view.getId()) {
            // All and None only change the checkboxes; nothing is applied until Load is pressed.
            case R.id.btntheme_all:
                checkWidgets.setChecked(true);
                checkFonts.setChecked(true);
                checkColors.setChecked(true);
                checkSizes.setChecked(true);
                checkAnims.setChecked(true);
                checkMisc.setChecked(true);
                break;
            case R.id.btntheme_none:
                checkWidgets.setChecked(false);
                checkFonts.setChecked(false);
                checkColors.setChecked(false);
                checkSizes.setChecked(false);
                checkAnims.setChecked(false);
                checkMisc.setChecked(false);
                break;
            case R.id.btntheme_load:
                // All six keys are always put, each with its box's state at click time; with the
                // defaults from onCreateView the map is Widgets=false and the other five true.
                HashMap<String, Boolean> themeOptions = new HashMap<String, Boolean>();
                themeOptions.put("Widgets", checkWidgets.isChecked());
                themeOptions.put("Fonts", checkFonts.isChecked());
                themeOptions.put("Colors", checkColors.isChecked());
                themeOptions.put("Sizes", checkSizes.isChecked());
                themeOptions.put("Anims", checkAnims.isChecked());
                themeOptions.put("Misc", checkMisc.isChecked());
                switch (usage) {
                    case "THEMES":
                        // The break inside this if leaves the inner usage switch, so with nothing
                        // checked the toast shows and the dialog stays open for another choice.
                        if ( !checkWidgets.isChecked()
                                && !checkFonts.isChecked()
                                && !checkColors.isChecked()
                                && !checkSizes.isChecked()
                                && !checkAnims.isChecked()
                                && !checkMisc.isChecked() ) {

                            Toast.makeText(getActivity(), "Nothing is selected! press back to cancel.", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // The logged size is always 6, since all six keys are put above whatever
                        // their values.
                        Log.e("====> ====>", "Theme:" + themeFileName + " Options:" + themeOptions.size());

                        SettingsStore2 ss2a = new SettingsStore2(context);
                        // A false result only adds a long toast; the dismiss below runs either
                        // way.
                        boolean applyResultA = ss2a.applyThemeFiltered("RAW", themeFileName, themeOptions);
                        if (!applyResultA) {
                            Toast.makeText(context, "Failed to restore theme!", Toast.LENGTH_LONG).show();
                        }


                        dismiss();
                        break;
                    case "THEMES_SAVED":

                        // SettingsStore.themesPackLocked is read again at click time, so it is
                        // this value, not the layout chosen in onCreateView, that decides between
                        // applying and opening the purchase screen.
                        if (isValidated || !SettingsStore.themesPackLocked) {
                            if (   !checkWidgets.isChecked()
                                    && !checkFonts.isChecked()
                                    && !checkColors.isChecked()
                                    && !checkSizes.isChecked()
                                    && !checkAnims.isChecked()
                                    && !checkMisc.isChecked() ) {

                                Toast.makeText(getActivity(), "Nothing is selected! press back to cancel.", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            SettingsStore2 ss2 = new SettingsStore2(context);
                            ss2.applyThemeFiltered("RAW_SAVED", themeFileName, themeOptions);
                            dismiss();
                            break;
                        } else {
                            // The dialog is dismissed right after starting the purchase activity,
                            // so it is not shown again when the user comes back.
                            Intent intent = new Intent(context, PurchaseListActivity.class);
                            intent.putExtra("SELECTED","THEMES_PACK");
                            startActivity(intent);
                            dismiss();
                            break;
                        }
                    default:
                        break;

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            usage = getArguments().getString("Usage");
            // A missing "Usage" argument makes getString return null, and switching on a null
            // String throws NullPointerException, so newInstance must always be given a usage.
            switch (usage) {
                case "THEMES":
                    themeFileName = getArguments().getString("Val1");
                    break;
                case "THEMES_SAVED":
                    themeFileName = getArguments().getString("Val1");
                    creatorName = getArguments().getString("Val2");
                    isValidated = getArguments().getBoolean("Val3");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_theme_pref, container, false);
        context = getDialog().getContext();

        checkboxFrame = (LinearLayout) view.findViewById(R.id.checkboxes_frame);
        checkWidgets = (CheckBox) view.findViewById(R.id.chktheme_widgets);
        checkFonts = (CheckBox) view.findViewById(R.id.chktheme_fonts);
        checkColors = (CheckBox) view.findViewById(R.id.chktheme_colors);
        checkSizes = (CheckBox) view.findViewById(R.id.chktheme_sizes);
        checkAnims = (CheckBox) view.findViewById(R.id.chktheme_anims);
        checkMisc = (CheckBox) view.findViewById(R.id.chktheme_misc);
        nameText = (TextView) view.findViewById(R.id.theme_name);
        creatorText = (TextView) view.findViewById(R.id.theme_creator);
        hintText = (TextView) view.findViewById(R.id.text_hint);

        // The typeface named by R.string.Font_Main_Thin goes only to the six checkboxes; the
        // buttons and texts keep the font from the layout.
        FontLoader fntLoader = new FontLoader();
        Typeface myFont = fntLoader.loadTypeface(context, getString(R.string.Font_Main_Thin));
        checkWidgets.setTypeface(myFont);
        checkFonts.setTypeface(myFont);
        checkColors.setTypeface(myFont);
        checkSizes.setTypeface(myFont);
        checkAnims.setTypeface(myFont);
        checkMisc.setTypeface(myFont);
        // The default selection is everything except widgets, so pressing Load without changes
        // applies the other five parts.
        checkWidgets.setChecked(false);
        checkFonts.setChecked(true);
        checkColors.setChecked(true);
        checkSizes.setChecked(true);
        checkAnims.setChecked(true);
        checkMisc.setChecked(true);


        allButton = (Button) view.findViewById(R.id.btntheme_all);
        noneButton = (Button) view.findViewById(R.id.btntheme_none);
        loadButton = (Button) view.findViewById(R.id.btntheme_load);
        ImageView imageView = (ImageView) view.findViewById(R.id.themeimage);


        allButton.setOnClickListener(this);
        noneButton.setOnClickListener(this);
        loadButton.setOnClickListener(this);


        switch (usage) {
            case "THEMES":

                // A bundled theme shows only the hint, without name or creator lines.
                nameText.setVisibility(View.GONE);
                creatorText.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);

                Resources resources = getResources();
                String[] files = resources.getStringArray(R.array.style_themes_files);

                // The two resource arrays are parallel: the file name's position in
                // style_themes_files is the index of its drawable in style_themes_drawables, so
                // the third file name, at index 2, selects the third drawable. Both arrays must
                // stay in the same order; any exception while decoding is caught below, logged,
                // and leaves the image unset.
                int themeImageIndex = Arrays.asList(files).indexOf(themeFileName);
                TypedArray typedArray = resources.obtainTypedArray(R.array.style_themes_drawables);

                try {
                    Bitmap big = BitmapFactory.decodeResource(resources, typedArray.getResourceId(themeImageIndex, -1));
                    Bitmap rounded = ImageUtils.roundCorners(big, 50);
                    if (big != null && !big.isRecycled()) {
                        big.recycle();
                    }
                    imageView.setImageBitmap(rounded);
                }  catch (Exception e) {
                    Log.e("THEME DIALOG", "IMAGE ERRRORRRR");
                    e.printStackTrace();
                } finally {
                    // The TypedArray is recycled in finally so it is released whether the decode
                    // succeeds or throws.
                    typedArray.recycle();
                }
                break;

            case "THEMES_SAVED":

                nameText.setVisibility(View.VISIBLE);
                creatorText.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);

                // Resolves to the external storage root plus CryptoWake/themes, the directory
                // ThemeSaveDialog writes its .cwx archives to; for example Val1 "Night_Blue.cwx"
                // gives CryptoWake/themes/Night_Blue.cwx under that root.
                File themesDir = new File(Environment.getExternalStorageDirectory() + File.separator +
                        "CryptoWake", "themes");

                File file = new File(themesDir, themeFileName);
                // Both entries are read from inside the archive: image_big.png for the preview and
                // manifest.info as key-value pairs, matching the image and manifest that
                // ThemeSaveDialog keeps in the directory it zips.
                Bitmap bitmap = ZipUtils.decodeBitmap(file.getPath(), "image_big.png");
                imageView.setImageBitmap(bitmap);

                HashMap<String, String> info = ZipUtils.readKeyValueMap(file.getPath(), "manifest.info");
                // A key absent from the map gives null from HashMap.get, and a TextView shows null
                // text as empty.
                String name = info.get("Theme_Name");
                String creator = info.get("Theme_Creator");
                nameText.setText(name);
                creatorText.setText(creator);

                // A theme that failed validation can only be loaded with the Themes-Pack
                if (!isValidated && SettingsStore.themesPackLocked) {
                    // With the checkbox frame and All/None hidden and Load relabelled Unlock, a
                    // Load click reaches only the purchase branch of onClick while the pack stays
                    // locked.
                    checkboxFrame.setVisibility(View.GONE);
                    loadButton.setText("Unlock");
                    allButton.setVisibility(View.GONE);
                    noneButton.setVisibility(View.GONE);
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setTextColor(0xFFFFFF00);
                    hintText.setText("Unlock Themes-Pack to use themes created on another device");
                } else {
                    // Visibilities are set explicitly in both branches; the hint stays hidden here
                    // from the setting above.
                    checkboxFrame.setVisibility(View.VISIBLE);
                    loadButton.setText("Load Theme");
                    allButton.setVisibility(View.VISIBLE);
                    noneButton.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }


        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    // Dialog Listeners

    public interface ThemeOptionsListener {
    }
}
