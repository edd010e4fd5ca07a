/*
 * Intro screen where four checkboxes switch unlock triggers on or off, and each box has a demo
 * image that is visible only while it is checked. onCreateView opens the package-named preferences
 * file, then loadSettings copies four boolean keys, each defaulting to true, into the boxes and
 * images. Each box click then calls saveSettings, which writes all four keys back and commits. The
 * save button is hidden, but its click still leads through onClick to the same save.
 */
package app.callbacks;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import ir.sellario.cryptowake2.R;

public class IntroTriggersFragment extends Fragment implements View.OnClickListener{

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private ImageView doubleTapImage;
    private ImageView swipeUpImage;
    private ImageView unlockZoneImage;
    private ImageView volumeImage;

    private CheckBox doubleTapBox;
    private CheckBox swipeUpBox;
    private CheckBox unlockZoneBox;
    private CheckBox volumeBox;


    // FRAGMENT
    public IntroTriggersFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.intro_screen2, container, false);

        // Configuration
        Context context = root.getContext();
        // The file name is package name plus "_preferences", the same name Android uses for
        // default shared preferences.
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // One editor is reused for every save.
        editor = prefs.edit();

        Button saveBtn = root.findViewById(R.id.chk_intro_save);
        saveBtn.setOnClickListener(this);
        // With the button gone, a save happens on each box click instead of on a single confirm.
        saveBtn.setVisibility(View.GONE);

        // Toggle Checks
        doubleTapBox = root.findViewById(R.id.chk_intro_double_tap);
        swipeUpBox = root.findViewById(R.id.chk_intro_swipe_up);
        unlockZoneBox = root.findViewById(R.id.chk_intro_unlock_zone);
        volumeBox = root.findViewById(R.id.chk_intro_volume_keys);

        // Demos
        ImageView backgroundImage = root.findViewById(R.id.img_trigger_bg);
        doubleTapImage = root.findViewById(R.id.img_trigger_doubletap);
        swipeUpImage = root.findViewById(R.id.img_trigger_swipeup);
        unlockZoneImage = root.findViewById(R.id.img_trigger_unlockzone);
        volumeImage = root.findViewById(R.id.img_trigger_volumes);

        // Must run after every box and image has been found, or loadSettings hits null fields. It
        // also runs before the listeners are attached.
        loadSettings();

        // OnClickListener fires after the box has toggled, so saveSettings reads the new checked
        // state.
        doubleTapBox.setOnClickListener(v -> onDoubleTapClicked(v));
        swipeUpBox.setOnClickListener(v -> onSwipeUpClicked(v));
        unlockZoneBox.setOnClickListener(v -> onUnlockZoneClicked(v));
        volumeBox.setOnClickListener(v -> onVolumeClicked(v));

        // Return
        return root;
    }

    /**
     * All four handlers save all four keys, not only the one that was clicked.
     */
    private void onDoubleTapClicked(View button) { saveSettings(); }

    private void onSwipeUpClicked(View button) { saveSettings(); }

    private void onUnlockZoneClicked(View button) { saveSettings(); }

    private void onVolumeClicked(View button) {
        saveSettings();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.chk_intro_save) {
            saveSettings();
        }
    }

    // SETTINGS
    private void loadSettings() {
        // Defaults are true, so on a fresh install with no keys stored, all four boxes start
        // checked and all four demos are visible.
        if (prefs.getBoolean("Unlock_By_Double_Click", true)) {
            doubleTapBox.setChecked(true);
            doubleTapImage.setVisibility(View.VISIBLE);
        } else {
            doubleTapBox.setChecked(false);
            // INVISIBLE, unlike GONE, keeps the image's space, so the other demos do not shift.
            doubleTapImage.setVisibility(View.INVISIBLE);
        }

        if (prefs.getBoolean("Unlock_By_Scroll_Up", true)) {
            swipeUpBox.setChecked(true);
            swipeUpImage.setVisibility(View.VISIBLE);
        } else {
            swipeUpBox.setChecked(false);
            swipeUpImage.setVisibility(View.INVISIBLE);
        }

        if (prefs.getBoolean("UnlockZone_Enabled", true)) {
            unlockZoneBox.setChecked(true);
            unlockZoneImage.setVisibility(View.VISIBLE);
        } else {
            unlockZoneBox.setChecked(false);
            unlockZoneImage.setVisibility(View.INVISIBLE);
        }

        if (prefs.getBoolean("Unlock_By_Volume_Buttons", true)) {
            volumeBox.setChecked(true);
            volumeImage.setVisibility(View.VISIBLE);
        } else {
            volumeBox.setChecked(false);
            volumeImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mirrors loadSettings key for key; the key strings must match exactly or a saved choice will
     * not be read back.
     */
    private void saveSettings() {
        if (doubleTapBox.isChecked()) {
            doubleTapImage.setVisibility(View.VISIBLE);
            editor.putBoolean("Unlock_By_Double_Click", true);
        } else {
            doubleTapImage.setVisibility(View.INVISIBLE);
            editor.putBoolean("Unlock_By_Double_Click", false);
        }

        if (swipeUpBox.isChecked()) {
            swipeUpImage.setVisibility(View.VISIBLE);
            editor.putBoolean("Unlock_By_Scroll_Up", true);
        } else {
            swipeUpImage.setVisibility(View.INVISIBLE);
            editor.putBoolean("Unlock_By_Scroll_Up", false);
        }

        if (unlockZoneBox.isChecked()) {
            unlockZoneImage.setVisibility(View.VISIBLE);
            editor.putBoolean("UnlockZone_Enabled", true);
        } else {
            unlockZoneImage.setVisibility(View.INVISIBLE);
            editor.putBoolean("UnlockZone_Enabled", false);
        }

        if (volumeBox.isChecked()) {
            volumeImage.setVisibility(View.VISIBLE);
            editor.putBoolean("Unlock_By_Volume_Buttons", true);
        } else {
            volumeImage.setVisibility(View.INVISIBLE);
            editor.putBoolean("Unlock_By_Volume_Buttons", false);
        }

        // commit writes to disk synchronously on the calling UI thread; its boolean result is
        // ignored.
        editor.commit();
    }
}
