/*
 * Shows a first-run setup dialog that asks for the display type, gender, age group, interests,
 * clock style and an accent color, then turns the answers into saved preferences. Taps on images,
 * swatches and buttons all go to onClick, which records choices in fields and marks the selected
 * image or swatch. The setup button requires a display type, copies the checked radio buttons into
 * the gender, clock and age fields, and calls generateTheme. generateTheme scores every row of a
 * raw CSV resource, applies the best theme, writes widget, clock, color and size defaults through
 * one shared editor, and reloads the settings.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import ir.sellario.cryptowake2.R;
import app.font.CsvReader;
import app.font.FontLoader;
import app.settings.SettingsStore;
import app.settings.SettingsStore2;

public class InitialPrefDialog extends DialogFragment implements View.OnClickListener {

    //Configurations
    private SettingsStore2 themeManager;
    /**
     * Held for the fragment's view lifetime; assigned in onCreateView, like every field below that
     * is not given a value here.
     */
    private Resources resources;
    /**
     * Read in generateTheme to look at the clock style already saved before choosing a new one.
     */
    private SharedPreferences prefs;
    /**
     * One editor created in onCreateView and shared by all writes in generateTheme, so every apply
     * or commit on it flushes all values queued so far, not just the ones on that line.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * "NULL" is the sentinel for "no choice yet"; the setup button refuses to continue while this
     * field still holds it.
     */
    private String displayType = "NULL";
    /**
     * Stays "NULL" when no age radio button is checked, in which case the age score is 0 for every
     * theme and no display-time or size defaults are written.
     */
    private String ageGroup = "NULL";
    /**
     * Stays "NULL" when no clock radio button is checked, which leaves the saved clock style
     * untouched.
     */
    private String clockStyle = "NULL";
    private String gender = "NULL";
    /**
     * 0 means no swatch was picked, and generateTheme then skips every color preference; a swatch
     * whose own color value is 0 is treated the same way.
     */
    private int selectedColor = 0;

    //Elements
    private TextView headerText;
    private TextView subtitleText;
    private TextView selectDisplayText;
    private TextView title1Text;
    private TextView title2Text;
    private TextView title3Text;
    private TextView title4Text;
    private TextView title5Text;
    private TextView colorSwatch1;
    private TextView colorSwatch2;
    private TextView colorSwatch3;
    private TextView colorSwatch4;
    private TextView colorSwatch5;
    private TextView colorSwatch6;
    private TextView colorSwatch7;
    private TextView colorSwatch8;
    private LinearLayout colorsFrame;
    private CheckBox checkTravel;
    private CheckBox checkSport;
    private CheckBox checkNature;
    private CheckBox checkFinance;
    private CheckBox checkScience;
    private CheckBox checkArt;
    private CheckBox checkCrypto;
    private CheckBox checkMusic;
    private CheckBox checkFashion;
    private CheckBox checkComputer;
    private CheckBox checkMilitary;
    private CheckBox checkToys;
    private RadioButton radioMale;
    private RadioButton radioFemale;
    private RadioButton radioUnisex;
    private RadioButton radioChild;
    private RadioButton radioJunior;
    private RadioButton radioAdult;
    private RadioButton radioSenior;
    private RadioButton radioDigital;
    private RadioButton radioAnalog;
    private RadioButton radioS9;
    private RadioButton radioRoman;
    private ImageView ledImage;
    private ImageView unknownImage;
    private ImageView lcdImage;
    private Button setupButton;
    private Button skipButton;

    /**
     * Removes the bullet from all eight swatches so that, once onClick marks the tapped one, only
     * a single swatch shows as selected.
     */
    private void clearSwatches() {
        colorSwatch1.setText("");
        colorSwatch2.setText("");
        colorSwatch3.setText("");
        colorSwatch4.setText("");
        colorSwatch5.setText("");
        colorSwatch6.setText("");
        colorSwatch7.setText("");
        colorSwatch8.setText("");
    }

    public InitialPrefDialog() {
    }

    /**
     * No arguments are put in a bundle; all state is gathered from the dialog's own views after it
     * is shown.
     */
    public static InitialPrefDialog newInstance() {
        InitialPrefDialog fragment = new InitialPrefDialog();

        return fragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Needs onCreateView to have run, since it reads the checkboxes, the editor and the theme
     * manager set up there, and needs onClick to have filled displayType, gender, ageGroup,
     * clockStyle and selectedColor first.
     */
    private void generateTheme() {
        String cvsSplitBy = ",";
        CsvReader csvReader = new CsvReader(getResources().openRawResource(R.raw.ai_scores_themes));
        List<String[]> matrix = csvReader.readRows(cvsSplitBy);

        // Drops the first CSV row so it is never scored as a theme.
        matrix.remove(0);
        // SET FIRST PAGE PROPERTY BY DISPLAY TYPE
        switch (displayType) {
            case "LCD":
                prefsEditor.putBoolean("Show_1st_Page_Always", false);
                break;
            case "UNKNOWN":
            case "LED":
                prefsEditor.putBoolean("Show_1st_Page_Always", true);
                break;
            case "NULL":
            default:
                break;
        }
        ArrayList<Object> table = new ArrayList<>(); // Theme Name, Score
        // One 0/1 flag per interest, in the same order as CSV columns 8 to 19: travel, finance,
        // crypto, sport, science, music, nature, art, fashion, computer, military, toys.
        int[] interests = new int[]{
                checkTravel.isChecked() ? 1 : 0, checkFinance.isChecked() ? 1 : 0,
                checkCrypto.isChecked() ? 1 : 0, checkSport.isChecked() ? 1 : 0,
                checkScience.isChecked() ? 1 : 0, checkMusic.isChecked() ? 1 : 0,
                checkNature.isChecked() ? 1 : 0, checkArt.isChecked() ? 1 : 0,
                checkFashion.isChecked() ? 1 : 0, checkComputer.isChecked() ? 1 : 0,
                checkMilitary.isChecked() ? 1 : 0, checkToys.isChecked() ? 1 : 0};
        // Declared outside the loop and only set when a case matches, so with no gender or age
        // chosen they stay 0 and add nothing to any row.
        int sg = 0, sa = 0; // SCORE GENDER, AGE
        // Each row needs at least 20 columns: name in column 0, gender scores in 1 to 3, age
        // scores in 4 to 7 and interest weights in 8 to 19.
        for (String[] row : matrix) {
            switch (gender) {
                case "MALE":
                    sg = Integer.parseInt(row[1]);
                    break;
                case "FEMALE":
                    sg = Integer.parseInt(row[2]);
                    break;
                case "UNISEX":
                    sg = Integer.parseInt(row[3]);
                    break;
            }
            switch (ageGroup) {
                case "CHILD":
                    sa = Integer.parseInt(row[4]);
                    break;
                case "JUNIOR":
                    sa = Integer.parseInt(row[5]);
                    break;
                case "ADULT":
                    sa = Integer.parseInt(row[6]);
                    break;
                case "SENIOR":
                    sa = Integer.parseInt(row[7]);
                    break;
            }
            ArrayList<String> list = new ArrayList<String>();
            list.add(0, row[0]); // Theme name
            // Score is the gender column plus the age column plus the weights of the checked
            // interests; for MALE, ADULT with only travel and music checked it is row[1] + row[6]
            // + row[8] + row[13], e.g. 3 + 2 + 4 + 1 = 10.
            list.add(1, String.valueOf( (sg + sa)  +
                    ( Integer.parseInt(row[8]) * interests[0] + Integer.parseInt(row[9]) * interests[1] +
                    Integer.parseInt(row[10]) * interests[2] + Integer.parseInt(row[11]) * interests[3] +
                    Integer.parseInt(row[12]) * interests[4] + Integer.parseInt(row[13]) * interests[5] +
                    Integer.parseInt(row[14]) * interests[6] + Integer.parseInt(row[15]) * interests[7] +
                    Integer.parseInt(row[16]) * interests[8] + Integer.parseInt(row[17]) * interests[9] +
                    Integer.parseInt(row[18]) * interests[10] + Integer.parseInt(row[19]) * interests[11]) ));
            table.add(list);
        }

        // Keeps the first row with the strictly highest score, so on a tie the earlier CSV row
        // wins; a row must score above 0 to be chosen at all.
        String  themeName = "";
        int     maxScore = 0;

        for (Object obj : table) {
            @SuppressWarnings("unchecked")
            List<String> values = (List) obj;
            int score = Integer.parseInt(values.get(1));
            if(score > maxScore) {
                maxScore = score;
                themeName = String.valueOf(values.get(0));
            }
        }

        // PUT THEME AND SOME PRIMARY SETTINGS
        Integer themeStyle = 0;
        // This apply also writes the Show_1st_Page_Always value queued above, because the same
        // editor holds all pending edits.
        prefsEditor.putInt("Themes_Style", themeStyle).apply();
        // Theme_Initialized records whether applying the chosen theme by name succeeded; on
        // failure a toast is shown and the flag is saved as false.
        if (themeManager.applyThemeAll("RAW", themeName))
            prefsEditor.putBoolean("Theme_Initialized", true).apply();
        else {
            Toast.makeText(getActivity(), "Failed to restore theme!", Toast.LENGTH_LONG).show();
            prefsEditor.putBoolean("Theme_Initialized", false).apply();
        }

		/* BASIC PRIMITIVE SETTINGS */

        // MEDIA ENABLED BY DEFAULT
        prefsEditor.putBoolean("Media_Enabled", true);

        // DISABLE ALL WIDGETS AT FIRST
        prefsEditor.putBoolean("Crypto_Enabled", false);
        // Every widget is switched off first so that only the interest checks below turn widgets
        // on, whatever was saved before.
        prefsEditor.putBoolean("Wallet_Enabled", false);
        prefsEditor.putBoolean("Mining_Enabled", false);
        prefsEditor.putBoolean("Fx_Enabled", false);
        prefsEditor.putBoolean("Stock_Enabled", false);
        prefsEditor.putBoolean("RSS_Enabled", false);
        prefsEditor.putBoolean("Chart_Enabled", false);
        prefsEditor.putBoolean("Pedometer_Enabled", false);
        prefsEditor.putBoolean("Weather_Enabled", false);
        prefsEditor.putBoolean("Forecast_Enabled", false);
        prefsEditor.putBoolean("WorldTime_Enabled", false);
        prefsEditor.putBoolean("Media_Always", false);

        // ENABLE SOME WIDGETS ACCORDING TO USER INTERESTS
        if(checkTravel.isChecked())  {
            // Weather is turned on by travel, sport or nature, and always with Weather_Always
            // false, so checking several of them gives the same result as checking one.
            prefsEditor.putBoolean("WorldTime_Enabled", true).putBoolean("WorldTime_Always", true);
            prefsEditor.putBoolean("Weather_Enabled", true).putBoolean("Weather_Always", false);
        }
        if(checkFinance.isChecked())  {
            prefsEditor.putBoolean("Feeds_Enabled", true).putBoolean("Feeds_Always", false);
            prefsEditor.putBoolean("Fx_Enabled", true).putBoolean("Stock_Enabled", true);
        }
        if(checkCrypto.isChecked())  {
            prefsEditor.putBoolean("Feeds_Enabled", true).putBoolean("Feeds_Always", false);
            prefsEditor.putBoolean("Crypto_Enabled", true);
        }
        if(checkSport.isChecked())  {
            prefsEditor.putBoolean("Pedometer_Enabled", true).putBoolean("Pedometer_Always", true);
            prefsEditor.putBoolean("Weather_Enabled", true).putBoolean("Weather_Always", false);
        }

        // Science, art, fashion, computer and toys add to the theme score above but change no
        // widget settings here.
        if(checkScience.isChecked())  ;
        if(checkMusic.isChecked())  {
            // Media_Enabled is already true by default, so music only adds the always-shown flag.
            prefsEditor.putBoolean("Media_Enabled", true).putBoolean("Media_Always", true);
        }
        if(checkNature.isChecked())  {
            prefsEditor.putBoolean("Weather_Enabled", true).putBoolean("Weather_Always", false);
        }
        if(checkArt.isChecked()) ;
        if(checkFashion.isChecked()) ;
        if(checkComputer.isChecked()) ;
        // Runs after the music check, so with both music and military checked Media_Always ends up
        // false.
        if(checkMilitary.isChecked()) prefsEditor.putBoolean("Media_Always", false);
        if(checkToys.isChecked()) ;

        // CHOOSE CLOCK STYLE
        String clockStyleExisting = prefs.getString("Clock_Style_Name", "digital_standard");
        // Falls back to "digital_standard" when no style is saved. ANALOG keeps a saved analog
        // style unless it is a greek one: "analog_accurate" is kept, while "analog_greek_a" is
        // replaced by "analog_accurate". ROMAN keeps any saved greek style and otherwise sets
        // "analog_greek_a".
        switch (clockStyle) {
            case "DIGITAL":
                prefsEditor.putString("Clock_Style_Name", "digital_standard");
                break;
            case "ANALOG":
                if (!clockStyleExisting.contains("analog") || clockStyleExisting.contains("greek"))
                    prefsEditor.putString("Clock_Style_Name", "analog_accurate"); //DEFAULT
                break;
            case "ROMAN":
                if (!clockStyleExisting.contains("greek"))
                    prefsEditor.putString("Clock_Style_Name", "analog_greek_a");
                break;
            case "S9":
                prefsEditor.putString("Clock_Style_Name", "digital_vertical");
                break;
        }

        // APPLY SOME COLOR SETTINGS
        float[] hsv = new float[3];

        float h, s, v;
        // Splits the chosen color into hue, saturation and value so the derived colors keep its
        // hue and only scale the other two.
        Color.colorToHSV(selectedColor, hsv);
        h = hsv[0];
        s = hsv[1];
        v = hsv[2];
        float s0_8 = s * 0.8f;
        float s0_6 = s * 0.6f;
        float v0_6 = v * 0.6f;
        float v0_4 = v * 0.4f;
        float v1_4 = v * 1.4f;
        float v1_6 = v * 1.6f;

        // For a color with saturation 1.0 and value 0.5: dashboard gets 0.8 and 0.3, clock 0.8 and
        // 0.7, clock hand 0.6 and 0.8, all with the same hue.
        int dashboardColor = Color.HSVToColor(new float[]{h, s0_8, v0_6});
        int clockBottomColor = Color.HSVToColor(new float[]{h, s0_6, v0_4});
        int clockColor = Color.HSVToColor(new float[]{h, s0_8, v1_4});
        int clockHandColor = Color.HSVToColor(new float[]{h, s0_6, v1_6});
        int whiteColor = Color.parseColor("#EEEEEE");
        int lightColor = Color.parseColor("#CCCCCC");
        int mediumColor = Color.parseColor("#AAAAAA");
        int darkColor = Color.parseColor("#888888");

        // Clock_Color stores the picked color itself, while the other keys get its darker or
        // lighter versions or one of the fixed grays.
        if (selectedColor != 0) {
            prefsEditor
                    .putInt("Dashboard_Color", clockColor)
                    .putInt("Clock_Color", selectedColor)
                    .putInt("ClockHand_Color", clockHandColor)
                    .putInt("Date_Color", dashboardColor)
                    .putInt("Alarm_Color", dashboardColor)
                    .putInt("Note_Color", dashboardColor)
                    .putInt("WorldTime_Color", mediumColor)
                    .putInt("Feeds_Color", darkColor)
                    .putInt("Media_Color", dashboardColor)
                    .putInt("Pedometer_Color", lightColor)
                    .putInt("Assistant_Color", lightColor)
                    .putInt("Weather_Color", lightColor)
                    .putInt("Battery_Color", dashboardColor)
                    .putInt("UnlockZone_Color", clockColor)
                    .putInt("Notifications_Color", clockColor);
        }

        // OTHER DEFAULTS
        switch (ageGroup) {
            case "CHILD":
                prefsEditor
                    .putInt("Time_Hide_After_Trigger",7) // LONGER DISPLAY TIME
                    .putInt("Size_Offset", 1); //LARGER
                break;
            case "JUNIOR":
                prefsEditor
                        .putInt("Time_Hide_After_Trigger",6) // NORMAL DISPLAY TIME
                        .putInt("Size_Offset", 0); //NORMAL
                break;
            case "ADULT":
                prefsEditor
                        .putInt("Time_Hide_After_Trigger",5) // SHORTER
                        .putInt("Size_Offset", 1); //LARGER
                break;
            case "SENIOR":
                prefsEditor
                        .putInt("Time_Hide_After_Trigger",8) // LONGER
                        .putInt("Size_Offset", 2); //MUCH LARGER
                break;

        }

        // COMMIT
        prefsEditor.apply();
        // Flushes every value queued on the shared editor in this method to the preferences.
        prefsEditor.commit();

        // Runs after the writes, so whatever it reads from the preferences already includes the
        // values just saved.
        SettingsStore.loadPrefs(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the setup layout and then wires the fields that onClick and generateTheme rely
        // on; it also creates the preferences editor and theme manager used only in generateTheme.
        View rootView = inflater.inflate(R.layout.dialog_initial_pref, container, false);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.prefsEditor = prefs.edit();
        this.resources = getResources();
        // Built from the current activity and used once, in generateTheme, to apply the winning
        // theme by name.
        this.themeManager = new SettingsStore2(getActivity());

        // IDs
		/* TEXTVIEWS */
        this.headerText = (TextView) rootView.findViewById(R.id.txt_header);
        this.subtitleText = (TextView) rootView.findViewById(R.id.txt_header2);
        this.selectDisplayText = (TextView) rootView.findViewById(R.id.txt_select_display);
        this.title1Text = (TextView) rootView.findViewById(R.id.txt_title1);
        this.title2Text = (TextView) rootView.findViewById(R.id.txt_title2);
        this.title3Text = (TextView) rootView.findViewById(R.id.txt_title3);
        this.title4Text = (TextView) rootView.findViewById(R.id.txt_title4);
        this.title5Text = (TextView) rootView.findViewById(R.id.txt_title5);

		/* COLOR BUTTONS */
        this.colorSwatch1 = (TextView) rootView.findViewById(R.id.color_1);
        this.colorSwatch2 = (TextView) rootView.findViewById(R.id.color_2);
        this.colorSwatch3 = (TextView) rootView.findViewById(R.id.color_3);
        this.colorSwatch4 = (TextView) rootView.findViewById(R.id.color_4);
        this.colorSwatch5 = (TextView) rootView.findViewById(R.id.color_5);
        this.colorSwatch6 = (TextView) rootView.findViewById(R.id.color_6);
        this.colorSwatch7 = (TextView) rootView.findViewById(R.id.color_7);
        this.colorSwatch8 = (TextView) rootView.findViewById(R.id.color_8);
        // Kept as a field but not read anywhere else in this class.
        this.colorsFrame = (LinearLayout) rootView.findViewById(R.id.colors_frame);

		/* CHECKBOXES */
        this.checkTravel = (CheckBox) rootView.findViewById(R.id.chk_travel);
        this.checkSport = (CheckBox) rootView.findViewById(R.id.chk_sport);
        this.checkNature = (CheckBox) rootView.findViewById(R.id.chk_nature);
        this.checkFinance = (CheckBox) rootView.findViewById(R.id.chk_finance);
        this.checkScience = (CheckBox) rootView.findViewById(R.id.chk_science);
        this.checkArt = (CheckBox) rootView.findViewById(R.id.chk_art);
        this.checkCrypto = (CheckBox) rootView.findViewById(R.id.chk_crypto);
        this.checkMusic = (CheckBox) rootView.findViewById(R.id.chk_music);
        this.checkFashion = (CheckBox) rootView.findViewById(R.id.chk_fashion);
        this.checkComputer = (CheckBox) rootView.findViewById(R.id.chk_computer);
        this.checkMilitary = (CheckBox) rootView.findViewById(R.id.chk_military);
        this.checkToys = (CheckBox) rootView.findViewById(R.id.chk_toys);

		/* RADIO BUTTONS */
        this.radioMale = (RadioButton) rootView.findViewById(R.id.radio_male);
        this.radioFemale = (RadioButton) rootView.findViewById(R.id.radio_female);
        this.radioUnisex = (RadioButton) rootView.findViewById(R.id.radio_unisex);
        this.radioChild = (RadioButton) rootView.findViewById(R.id.radio_child);
        this.radioJunior = (RadioButton) rootView.findViewById(R.id.radio_junior);
        this.radioAdult = (RadioButton) rootView.findViewById(R.id.radio_adult);
        this.radioSenior = (RadioButton) rootView.findViewById(R.id.radio_senior);
        this.radioDigital = (RadioButton) rootView.findViewById(R.id.radio_digital);
        this.radioAnalog = (RadioButton) rootView.findViewById(R.id.radio_analog);
        this.radioRoman = (RadioButton) rootView.findViewById(R.id.radio_roman);
        this.radioS9 = (RadioButton) rootView.findViewById(R.id.radio_s9);

		/* IMAGE BUTTON */
        this.ledImage = (ImageView) rootView.findViewById(R.id.display_image_led);
        this.unknownImage = (ImageView) rootView.findViewById(R.id.display_image_unknown);
        this.lcdImage = (ImageView) rootView.findViewById(R.id.display_image_lcd);

		/* BUTTONS */
        this.setupButton = (Button) rootView.findViewById(R.id.btn_setup);
        this.skipButton = (Button) rootView.findViewById(R.id.btn_skip);

		/* LOAD FONTS */
        FontLoader fontLoader = new FontLoader();
        // Loaded once per view creation: a bold face for the header, a thin face for every choice
        // and two asset fonts for titles and the subtitle.
        Typeface typefaceBold = fontLoader.loadTypeface(getActivity(), getString(R.string.Font_Main_Thick));
        Typeface typefaceThin = fontLoader.loadTypeface(getActivity(), getString(R.string.Font_Main_Thin));
        Typeface typefaceTitle = fontLoader.loadTypeface(getActivity(), "fonts/Jura.ttf");
        Typeface typefaceExpressive = fontLoader.loadTypeface(getActivity(), "fonts/BarlowCondensed.ttf");

		/* SET FONTS */
        this.headerText.setTypeface(typefaceBold);
        this.subtitleText.setTypeface(typefaceExpressive);
        this.selectDisplayText.setTypeface(typefaceTitle);
        this.title1Text.setTypeface(typefaceTitle);
        this.title2Text.setTypeface(typefaceTitle);
        this.title3Text.setTypeface(typefaceTitle);
        this.title4Text.setTypeface(typefaceTitle);
        this.title5Text.setTypeface(typefaceTitle);

        this.radioMale.setTypeface(typefaceThin);
        this.radioFemale.setTypeface(typefaceThin);
        this.radioUnisex.setTypeface(typefaceThin);
        this.radioChild.setTypeface(typefaceThin);
        this.radioJunior.setTypeface(typefaceThin);
        this.radioAdult.setTypeface(typefaceThin);
        this.radioSenior.setTypeface(typefaceThin);
        this.radioDigital.setTypeface(typefaceThin);
        this.radioAnalog.setTypeface(typefaceThin);
        this.radioRoman.setTypeface(typefaceThin);
        this.radioS9.setTypeface(typefaceThin);

        this.checkTravel.setTypeface(typefaceThin);
        this.checkSport.setTypeface(typefaceThin);
        this.checkNature.setTypeface(typefaceThin);
        this.checkFinance.setTypeface(typefaceThin);
        this.checkScience.setTypeface(typefaceThin);
        this.checkArt.setTypeface(typefaceThin);
        this.checkCrypto.setTypeface(typefaceThin);
        this.checkMusic.setTypeface(typefaceThin);
        this.checkFashion.setTypeface(typefaceThin);
        this.checkComputer.setTypeface(typefaceThin);
        this.checkMilitary.setTypeface(typefaceThin);
        this.checkToys.setTypeface(typefaceThin);

		/* LISTENERS */
        this.colorSwatch1.setOnClickListener(this);
        this.colorSwatch2.setOnClickListener(this);
        this.colorSwatch3.setOnClickListener(this);
        this.colorSwatch4.setOnClickListener(this);
        this.colorSwatch5.setOnClickListener(this);
        this.colorSwatch6.setOnClickListener(this);
        this.colorSwatch7.setOnClickListener(this);
        this.colorSwatch8.setOnClickListener(this);

        this.setupButton.setOnClickListener(this);
        this.skipButton.setOnClickListener(this);

        this.ledImage.setOnClickListener(this);
        this.unknownImage.setOnClickListener(this);
        this.lcdImage.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Every tap vibrates for 100 ms when the device has a vibrator, before the view id is
        // checked.
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator())
            vibrator.vibrate(100);

        int colorCancel = Color.parseColor("#FFFFFF");

        // Set only by the swatch cases; stays null for the image and button cases, so the bullet
        // is drawn only after a color pick.
        TextView cs = null;

        switch (v.getId()) {
            // Each display image sets displayType and gives the pressed background to itself and
            // the transparent one to the other two; the case returns at once, skipping the bullet
            // step.
            case R.id.display_image_led:
                displayType = "LED";
                ledImage.setBackground(getResources().getDrawable(R.drawable.bg_selector_button_1_pressed));
                unknownImage.setBackground(getResources().getDrawable(R.drawable.bg_selector_button_2_trans));
                lcdImage.setBackground(getResources().getDrawable(R.drawable.bg_selector_button_2_trans));
                return;
            case R.id.display_image_unknown:
                displayType = "UNKNOWN";
                ledImage.setBackground(getResources().getDrawable(R.drawable.bg_selector_button_2_trans));
                unknownImage.setBackground(getResources().getDrawable(R.drawable.bg_selector_button_1_pressed));
                lcdImage.setBackground(getResources().getDrawable(R.drawable.bg_selector_button_2_trans));
                return;
            case R.id.display_image_lcd:
                displayType = "LCD";
                ledImage.setBackground(getResources().getDrawable(R.drawable.bg_selector_button_2_trans));
                unknownImage.setBackground(getResources().getDrawable(R.drawable.bg_selector_button_2_trans));
                lcdImage.setBackground(getResources().getDrawable(R.drawable.bg_selector_button_1_pressed));
                return;

            case R.id.btn_setup:
                // With no display image tapped a toast asks for one and the dialog stays open; any
                // other value falls through to reading the radio buttons.
                switch (displayType) {
                    case "NULL":
                        Toast.makeText(getActivity(), "Please select your display type.\nYou can search on web to discover it.", Toast.LENGTH_LONG).show();
                        return;
                    case "LED":
                    case "UNKNOWN":
                    case "LCD":
                        break;
                }
                // If several buttons of a group are checked, the last matching line wins, since
                // each line overwrites the same field.
                if(radioMale.isChecked()) gender = "MALE";
                if(radioFemale.isChecked()) gender = "FEMALE";
                if(radioUnisex.isChecked()) gender = "UNISEX";

                if(radioDigital.isChecked()) clockStyle = "DIGITAL";
                if(radioAnalog.isChecked()) clockStyle = "ANALOG";
                if(radioS9.isChecked()) clockStyle = "S9";
                if(radioRoman.isChecked()) clockStyle = "ROMAN";

                if(radioChild.isChecked()) ageGroup = "CHILD";
                if(radioJunior.isChecked()) ageGroup = "JUNIOR";
                if(radioAdult.isChecked()) ageGroup = "ADULT";
                if(radioSenior.isChecked()) ageGroup = "SENIOR";

                // Runs with the field values just read, then the dialog closes with a toast.
                generateTheme();

                Toast.makeText(getActivity(), "Now your very own theme is generated by AI.\n" +
                        "Turn-off screen to experience it before any customizations\n", Toast.LENGTH_LONG).show();
                this.dismiss();
                break;
            // Closes the dialog without writing any preferences.
            case R.id.btn_skip:
                Toast.makeText(getActivity(), "You can customize this anytime from preferences menu", Toast.LENGTH_SHORT).show();
                this.dismiss();
                break;

		/* COLOR BUTTONS */
            case R.id.color_1:
                // The chosen color is read from the swatch's background and only kept when it is a
                // plain ColorDrawable; otherwise the previous selectedColor remains while the
                // bullet still moves to this swatch.
                Drawable background = colorSwatch1.getBackground();

                if (background instanceof ColorDrawable)
                    selectedColor = ((ColorDrawable) background).getColor();
                clearSwatches();
                cs = colorSwatch1;
                break;
            case R.id.color_2:
                background = colorSwatch2.getBackground();
                if(background instanceof  ColorDrawable)
                    selectedColor = ((ColorDrawable) background).getColor();
                clearSwatches();
                cs = colorSwatch2;
                break;
            case R.id.color_3:
                background = colorSwatch3.getBackground();
                if(background instanceof  ColorDrawable)
                    selectedColor = ((ColorDrawable) background).getColor();
                clearSwatches();
                cs = colorSwatch3;
                break;
            case R.id.color_4:
                background = colorSwatch4.getBackground();
                if(background instanceof  ColorDrawable)
                    selectedColor = ((ColorDrawable) background).getColor();
                clearSwatches();
                cs = colorSwatch4;
                break;
            case R.id.color_5:
                background = colorSwatch5.getBackground();
                if(background instanceof  ColorDrawable)
                    selectedColor = ((ColorDrawable) background).getColor();
                clearSwatches();
                cs = colorSwatch5;
                break;
            case R.id.color_6:
                background = colorSwatch6.getBackground();
                if(background instanceof  ColorDrawable)
                    selectedColor = ((ColorDrawable) background).getColor();
                clearSwatches();
                cs = colorSwatch6;
                break;
            case R.id.color_7:
                background = colorSwatch7.getBackground();
                if(background instanceof  ColorDrawable)
                    selectedColor = ((ColorDrawable) background).getColor();
                clearSwatches();
                cs = colorSwatch7;
                break;
            case R.id.color_8:
                background = colorSwatch8.getBackground();
                if(background instanceof  ColorDrawable)
                    selectedColor = ((ColorDrawable) background).getColor();
                clearSwatches();
                cs = colorSwatch8;
                break;

        }
        // Marks the tapped swatch after clearSwatches has removed the bullet from the others.
        if(cs != null)
            cs.setText("\u25CF"); // BULLET

    }
}
