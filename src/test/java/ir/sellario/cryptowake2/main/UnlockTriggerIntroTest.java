/*
 * Opens the unlock-trigger intro from the Open_Unlock_Intro entry of the Contents settings page,
 * and clicks each of its four check boxes in turn. After every click, all four unlock preferences
 * must match the boxes' checked states, and the clicked box's key must have flipped.
 */
package ir.sellario.cryptowake2.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.CheckBox;
import android.preference.PreferenceFragment;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.preferences_menu.Preferences_Menu;

@RunWith(RobolectricTestRunner.class)
public class UnlockTriggerIntroTest {

    @Test
    public void eachTriggerInTheIntroWritesTheFourSwitches() {
        PreferenceFragment contents = ir.sellario.cryptowake2.preferences_menu.PreferencesMenuTest.open(Preferences_Menu.Prefs_1contents.class);
        Preference entry = contents.findPreference("Open_Unlock_Intro");
        entry.performClick(contents.getPreferenceScreen());
        Intent next = shadowOf(contents.getActivity()).getNextStartedActivity();
        assertEquals(Wizard_UnlockTrigger_Act.class.getName(), next.getComponent().getClassName());

        Activity intro = Robolectric.buildActivity(Wizard_UnlockTrigger_Act.class, next).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        int[] boxes = {R.id.chk_intro_double_tap, R.id.chk_intro_swipe_up, R.id.chk_intro_unlock_zone, R.id.chk_intro_volume_keys};
        String[] keys = {"Unlock_By_Double_Click", "Unlock_By_Scroll_Up", "UnlockZone_Enabled", "Unlock_By_Volume_Buttons"};
        // boxes and keys are parallel arrays: index i in one goes with index i in the other.
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = intro.findViewById(boxes[i]);
            boolean was = box.isChecked();
            box.performClick();
            for (int k = 0; k < keys.length; k++) // each click writes all four, as the boxes show them
                assertEquals(keys[k], ((CheckBox) intro.findViewById(boxes[k])).isChecked(), prefs.getBoolean(keys[k], !was));
            // The default here is the old state, so this fails unless the key was really written
            // with the new state.
            assertEquals(!was, prefs.getBoolean(keys[i], was));
        }
    }
}
