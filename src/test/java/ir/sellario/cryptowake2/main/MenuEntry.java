/*
 * Looks up settings-menu entries by opening a menu page through PreferencesMenuTest and walking
 * its preference tree depth first. intent returns the intent of the first entry whose title
 * matches and fails the test when none does. all gathers every non-null entry intent in screen
 * order, including those held by groups.
 */
package ir.sellario.cryptowake2.main;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import java.util.ArrayList;
import java.util.List;

import ir.sellario.cryptowake2.preferences_menu.PreferencesMenuTest;

/** The intent a tap on a settings-menu entry starts, taken from the menu itself. */
final class MenuEntry {
    private MenuEntry() {
    }

    /**
     * The returned intent may be null when the matched entry has none; only a missing title raises
     * an AssertionError.
     */
    static Intent intent(Class<?> page, String title) {
        Preference entry = find(PreferencesMenuTest.open(page).getPreferenceScreen(), title);
        if (entry == null) throw new AssertionError("no menu entry " + title);
        return entry.getIntent();
    }

    /** Every entry's intent on a menu page. */
    static List<Intent> all(Class<?> page) {
        List<Intent> intents = new ArrayList<>();
        collect(PreferencesMenuTest.open(page).getPreferenceScreen(), intents);
        return intents;
    }

    private static void collect(PreferenceGroup group, List<Intent> intents) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            // A group with its own intent is added before its children are visited, so parents
            // precede their entries in the list.
            if (p.getIntent() != null) intents.add(p.getIntent());
            if (p instanceof PreferenceGroup) collect((PreferenceGroup) p, intents);
        }
    }

    private static Preference find(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            // Titles compare as strings, and a null title becomes "null" through String.valueOf.
            // The first match in depth-first order wins, and a group whose own title matches is
            // returned before its children are searched.
            if (title.contentEquals(String.valueOf(p.getTitle()))) return p;
            if (p instanceof PreferenceGroup && find((PreferenceGroup) p, title) != null) return find((PreferenceGroup) p, title);
        }
        return null;
    }
}
