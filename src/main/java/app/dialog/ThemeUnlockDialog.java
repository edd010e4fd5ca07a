/*
 * Shows a theme preview with ways to unlock it, built as a platform DialogFragment whose content
 * comes from onCreateView. newInstance packs the arguments, and onCreate reads those its usage
 * mode needs: "THEMES" for a bundled theme, or "THEMES_SAVED" for a theme zip on external storage.
 * onCreateView then reads the DNA balance, fills the preview and chooses which buttons show, and
 * onClick handles the buttons. The DNA button has two stages kept in showGetMore. A click either
 * spends the cost and opens ThemeOptionsDialog, or switches the button to a "Get More" stage whose
 * next click opens the purchase screen.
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.font.FontLoader;
import app.font.ImageUtils;
import app.font.ZipUtils;
import app.settings.SettingsStore;
import app.wallet.DnaManager;

public class ThemeUnlockDialog extends DialogFragment implements
    View.OnClickListener {

    /**
     * Mode from the "Usage" argument; onCreateView switches on it, so onCreate must set it first.
     */
    private String usage;
    /**
     * Stored under the argument key "Val3"; only the "THEMES_SAVED" mode reads it.
     */
    private boolean hasSavedThemeFlag;
    /**
     * True after a DNA click found too little balance; the next click on that button then takes
     * the purchase path.
     */
    private boolean showGetMore = false;
    private boolean isDnaTheme;
    private int dnaCost;
    /**
     * Copied from DnaManager once in onCreateView; the click handler compares the cost against
     * this copy.
     */
    private int dnaBalance;
    private String themeName;
    private String themeFileName;
    /**
     * Read only in "THEMES" mode; compared with "Styles_Activity" to pick the options dialog's
     * style.
     */
    private String callerActivity;

    private LinearLayout checkboxesFrame;

    private TextView themeNameView;
    private TextView themeCreatorView;
    private TextView dnaBalanceView;
    private Button unlockAllButton;
    private Button unlockWithDnaButton;

    private Button cancelButton;

    private SharedPreferences usagePrefs;
    private SharedPreferences.Editor usageEditor;

    private Context context;
    private Drawable dnaDrawable;

    private DnaManager dnaWallet;

    public ThemeUnlockDialog() {
    }



    /**
     * Packs every parameter whatever the usage; onCreate later reads only the keys of its mode, so
     * dnaCost, for example, is ignored for "THEMES_SAVED".
     */
    public static ThemeUnlockDialog newInstance(String callerActivity, String usage, String themeFileName, String themeName,
                                                boolean isDnaTheme, int dnaCost, boolean hasSavedThemeFlag) {
        ThemeUnlockDialog frag = new ThemeUnlockDialog();
        Bundle args = new Bundle();
        args.putString("CallerActivity", callerActivity);
        args.putString("Usage", usage);
        args.putString("ThemeFileName", themeFileName);
        args.putString("Theme_Name", themeName);
        args.putBoolean("Val3", hasSavedThemeFlag);
        args.putBoolean("is_DNA", isDnaTheme);
        args.putInt("DNA_Cost", dnaCost);
        frag.setArguments(args);
        return frag;
    }


    public interface ThemeUnlockDialogHost {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        ThemeUnlockDialogHost host = (ThemeUnlockDialogHost) getDialog();
    }


    @Override
    public void onClick(View v) {

        // The context and preferences are fetched again from the dialog on every click.
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        context = getDialog().getContext();
        usagePrefs = context.getSharedPreferences("Usage",0);
        usageEditor = context.getSharedPreferences("Usage",0).edit();


        switch (v.getId()) {

            case R.id.btn_cancel:
                this.dismiss();
                break;

            case R.id.btn_unlock_all:

                // 100 ms buzz, skipped on devices without a vibrator.
                if (vibrator.hasVibrator()) {
                    vibrator.vibrate(100);
                }
                // Opens the purchase list preselected on the theme pack; this dialog stays open.
                Intent purchase = new Intent(context,PurchaseListActivity.class);
                purchase.putExtra("SELECTED","THEMES_PACK");
                context.startActivity(purchase);
                break;



            case R.id.btn_unlock_with_dna:

                if (vibrator.hasVibrator()) {
                    vibrator.vibrate(100);
                }

                // Second stage, entered only after an earlier click found too little DNA.
                if (showGetMore) {
                    if (dnaBalance >= dnaCost) {
                        dnaBalanceView.setText("You have " + dnaBalance + " DNA");
                        showGetMore = false;
                    } else {

                        // Still short: opens the purchase list preselected on DNA and closes this
                        // dialog.
                        Intent getMore = new Intent(context, PurchaseListActivity.class);
                        getMore.putExtra("SELECTED", "GET_DNA");
                        context.startActivity(getMore);
                        this.dismiss();
                    }

                } else {

                    // First stage: with enough DNA the cost is deducted through DnaManager and the
                    // options dialog opens for this theme; with cost 30, a balance of 50 spends
                    // 30, while a balance of 20 switches to the Get More stage below.
                    if (dnaBalance >= dnaCost) {

                        unlockWithDnaButton.setText("TRY WITH " + dnaCost);
                        unlockWithDnaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, dnaDrawable, null);
                        dnaBalanceView.setText("You have " + dnaBalance + " DNA");
                        dnaWallet.spendBalance(dnaCost);

                        ThemeOptionsDialog themeOptionsDialog = ThemeOptionsDialog.newInstance("THEMES", themeFileName, themeName, false);
                        // Launches from "Styles_Activity" give the options dialog the untitled
                        // CustomDialog2 style; other callers keep its default.
                        if(callerActivity.equals("Styles_Activity")) {
                            themeOptionsDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog2);
                        }
                        themeOptionsDialog.show(getFragmentManager(), "dialog");
                        this.dismiss();
                    } else {
                        showGetMore = true;
                        dnaBalanceView.setText("Insufficient, " + dnaBalance + " DNA");
                        unlockWithDnaButton.setText("Get More ");
                        unlockWithDnaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, dnaDrawable, null);
                    }
                }
            break;

            default:
                break;
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Icon drawn to the right of the DNA button in each state in which it shows.
        dnaDrawable = this.getResources().getDrawable(R.drawable.small_dna_res2);

        // Without arguments every field keeps its default; with them only the keys of the chosen
        // mode are read.
        if (getArguments() != null) {
            usage = getArguments().getString("Usage");
            switch (usage) {
                case "THEMES":

                    callerActivity = getArguments().getString("CallerActivity");
                    themeFileName = getArguments().getString("ThemeFileName");
                    themeName = getArguments().getString("Theme_Name");
                    isDnaTheme = getArguments().getBoolean("is_DNA");
                    dnaCost = getArguments().getInt("DNA_Cost");
                    break;

                case "THEMES_SAVED":
                    themeFileName = getArguments().getString("ThemeFileName");
                    themeName = getArguments().getString("Theme_Name");
                    hasSavedThemeFlag = getArguments().getBoolean("Val3");
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * The platform's default dialog is kept; onCreateView supplies its content and can call
     * getDialog() for a context because the dialog is created before the view.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialog_theme_unlock, container, false);

        context = getDialog().getContext();
        dnaWallet = new DnaManager(context);
        dnaBalance = dnaWallet.getBalance();
        checkboxesFrame = (LinearLayout)v.findViewById(R.id.checkboxes_frame);


        themeNameView = (TextView) v.findViewById(R.id.theme_name);
        themeCreatorView = (TextView) v.findViewById(R.id.theme_creator);
        dnaBalanceView = (TextView) v.findViewById(R.id.dna_balance);

        FontLoader fontLoader = new FontLoader();
        fontLoader.loadTypeface(context, getString(R.string.Font_Main_Thin));
        Typeface tfThick = fontLoader.loadTypeface(context,getString(R.string.Font_Main_Thick));

        unlockAllButton = (Button) v.findViewById(R.id.btn_unlock_all);
        unlockWithDnaButton = (Button) v.findViewById(R.id.btn_unlock_with_dna);
        cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        ImageView themeImageView = (ImageView) v.findViewById(R.id.themeimage);

        unlockAllButton.setOnClickListener(this);
        unlockWithDnaButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        switch (usage) {
            case "THEMES":

                themeNameView.setVisibility(View.VISIBLE);
                themeNameView.setText(themeName);

                themeCreatorView.setVisibility(View.GONE);
                themeNameView.setTypeface(tfThick);

                // The DNA route is offered only for DNA themes and only to non-premium users.
                if (isDnaTheme && !SettingsStore.isPremium) {
                    unlockWithDnaButton.setVisibility(View.VISIBLE);
                    unlockWithDnaButton.setText("TRY WITH " + dnaCost);
                    unlockWithDnaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, dnaDrawable, null);
                    dnaBalanceView.setVisibility(View.VISIBLE);
                    dnaBalanceView.setText("You have " + dnaBalance + " DNA");
                } else {
                    unlockWithDnaButton.setVisibility(View.GONE);
                    dnaBalanceView.setVisibility(View.GONE);
                }
                Bitmap p, resBmp;
                Resources res = getResources();
                // The file name is looked up in one resource array and the same position is used
                // in the parallel drawable array, so both arrays must list themes in the same
                // order.
                List<String> styleThemes = Arrays.asList(res.getStringArray(R.array.style_themes_files));
                int listIndx = styleThemes.indexOf(themeFileName);
                TypedArray typedArr = res.obtainTypedArray(R.array.style_themes_drawables);

                // Any failure while decoding or rounding is logged and leaves the image empty; the
                // typed array is recycled in finally either way.
                try {
                    p = BitmapFactory.decodeResource(res, typedArr.getResourceId(listIndx, -1));
                    // Corners are rounded with radius 50, then the decoded source is recycled and
                    // only the rounded result is set on the view.
                    resBmp = ImageUtils.roundCorners(p, 50);

                    if (p != null && !p.isRecycled()) {
                        p.recycle();
                    }
                    themeImageView.setImageBitmap(resBmp);


                } catch (Exception e) {
                    Log.e("THEME DIALOG","IMAGE ERRRORRRR");
                    e.printStackTrace();
                } finally {
                    typedArr.recycle();
                }

                break;

            case "THEMES_SAVED":

                themeNameView.setVisibility(View.VISIBLE);
                themeNameView.setText(themeName);
                themeCreatorView.setVisibility(View.VISIBLE);

                File extDir;
                File f1;
                // Saved themes are zip files in a themes folder on external storage; the preview
                // image and the manifest are read from entries inside the archive.
                extDir = new File(Environment.getExternalStorageDirectory() + File.separator + "CryptoWake", "themes");
                f1 = new File(extDir, themeFileName);

                Bitmap bmp = ZipUtils.decodeBitmap(f1.getPath(), "image_big.png");
                themeImageView.setImageBitmap(bmp);

                HashMap<String, String> keyVal = ZipUtils.readKeyValueMap(f1.getPath(), "manifest.info");
                // The name and creator from the manifest replace the name argument set just above.
                String themeName = keyVal.get("Theme_Name");
                String creatorName = keyVal.get("Theme_Creator");

                themeNameView.setText(themeName);
                themeCreatorView.setText(creatorName);

                // Locked saved theme: the checkboxes and both purchase buttons hide, and the
                // cancel button is relabelled "Unlock".
                if (!hasSavedThemeFlag && SettingsStore.lockSavedThemes) {
                    checkboxesFrame.setVisibility(View.GONE);
                    cancelButton.setText("Unlock");

                    unlockAllButton.setVisibility(View.GONE);
                    unlockWithDnaButton.setVisibility(View.GONE);

                } else {
                    // Otherwise all options show and the same button reads "Load Theme".
                    checkboxesFrame.setVisibility(View.VISIBLE);
                    cancelButton.setText("Load Theme");
                    unlockAllButton.setVisibility(View.VISIBLE);
                    unlockWithDnaButton.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
        return v;
    }





    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);

    }





    @Override
    public void show(FragmentManager fragmentManager, String tag) {

        super.show(fragmentManager, tag);
    }






}
