/*
 * Tests the theme tabs on MainActivity's home screen: built-in themes, locked themes, saving
 * current settings as a local theme, and the first-run questionnaire. home() marks the wizard and
 * theme setup as done so the pager shows directly, then selects a tab. tab() reaches a page's view
 * through the pager's adapter, and dialogView() and menu() find the dialogs that the grid opens by
 * their fragment tags. Every check reads the default SharedPreferences, where applying a theme
 * writes. Between user actions, idle() drains the main looper so posted dialog and fragment work
 * finishes.
 */
package themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.PaidStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import app.settings.SettingsStore;
import app.style.StyleGridAdapter;
import app.ui2.AnalogClockView;
import app.wallet.PurchaseManager;
import ir.sellario.cryptowake2.AodOverlay;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;
import ir.sellario.cryptowake2.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ThemeTabsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences the app uses; tests write here to set state and read here to
     * see what a theme changed.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the home screen after the wizard and the questionnaire, showing theme tab `tab`
    private ActivityController<MainActivity> home(int tab) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c0ffee0d00d"); // a phone's id
        // With both flags true, neither the wizard nor the questionnaire appears; the
        // questionnaire test sets only Initialized and does get it.
        prefs.edit().putBoolean("Initialized", true).putBoolean("Theme_Initialized", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.theme_pager)).setCurrentItem(tab);
        // Selecting the tab and then idling lets the chosen page's fragment attach before tests
        // look into it.
        idle();
        return controller;
    }

    private static View tab(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.theme_pager);
        // The page is reached by its position through the adapter rather than through the pager's
        // child views.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static View dialogView(MainActivity main) {
        // Option and unlock dialogs are found under the tag "dialog" in the framework fragment
        // manager, while the save and context-menu dialogs use the support one.
        return main.getFragmentManager().findFragmentByTag("dialog").getView();
    }

    @Test
    public void freeBuiltInThemeAppliesOnlyTheTickedParts() {
        MainActivity main = home(0).get();
        ((GridView) tab(main, 0).findViewById(R.id.gridview_themes)).performItemClick(null, 0, 0); // Neon, free
        idle();
        View options = dialogView(main);
        // Clearing every part and then ticking only colours limits loading to the colour settings.
        options.findViewById(R.id.btntheme_none).performClick();
        ((CheckBox) options.findViewById(R.id.chktheme_colors)).setChecked(true);
        options.findViewById(R.id.btntheme_load).performClick();

        // Both the clock colour and the background tint take the theme's colour, and none of the
        // other clock keys is written, not even with a default.
        assertEquals(0xFFFF00C8, prefs.getInt("Clock_Color", 0));
        assertEquals(0xFFFF00C8, prefs.getInt("Background_Tint_Color", 0));
        for (String untouched : new String[]{"Clock_Font", "Clock_Size", "Clock_Anim", "Clock_Enabled", "Clock_Style_Name"})
            assertFalse(untouched, prefs.contains(untouched));
    }

    @Test
    public void lockedThemesStayLockedWhileUnpaid() {
        // unpaid, whatever an earlier test bought
        PaidStore.clear();
        // PaidStore, the static purchase flags and the purchase list are all reset, since any of
        // them could carry a purchase from an earlier test in the same process.
        SettingsStore.purchasedFullPack = SettingsStore.purchasedThemePack = SettingsStore.purchasedThemePackDna
                = SettingsStore.purchasedCryptoPack = SettingsStore.purchasedMiningPack = false;
        new PurchaseManager(app).updatePurchases(new ArrayList<>(), "test");
        MainActivity main = home(0).get();
        GridView grid = tab(main, 0).findViewById(R.id.gridview_themes);
        // Position 2 needs a paid pack, so the purchase list opens with THEMES_PACK selected
        // instead of a dialog.
        grid.performItemClick(null, 2, 0); // Gold PRO: to the purchase screen
        Intent purchase = shadowOf(main).getNextStartedActivity();
        assertEquals(PurchaseListActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("THEMES_PACK", purchase.getStringExtra("SELECTED"));

        grid.performItemClick(null, 1, 0); // Ocean: premium, or a try for 10 DNA
        idle();
        // The same button is pressed twice: with no DNA the first press changes it, and the second
        // opens the purchase list at GET_DNA.
        View unlock = dialogView(main);
        unlock.findViewById(R.id.btn_unlock_with_dna).performClick(); // no DNA yet
        unlock.findViewById(R.id.btn_unlock_with_dna).performClick(); // "Get More"
        assertEquals("GET_DNA", shadowOf(app).getNextStartedActivity().getStringExtra("SELECTED"));
        // Neither path applied anything, so the clock keys stay absent.
        assertFalse(prefs.contains("Clock_Color"));
        assertFalse(prefs.contains("Clock_Font"));
    }

    @Test
    public void currentThemeIsSavedListedSharedAndDeleted() {
        // Storage permissions are granted because the saved theme is written under external
        // storage, as the file check at the end shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = home(1);
        MainActivity main = controller.get();
        // This colour is saved with the theme and then overwritten, so loading can be seen to
        // bring it back.
        prefs.edit().putInt("Clock_Color", 0xFF00AA00).commit();
        tab(main, 1).findViewById(R.id.btn_save_theme).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)); // the screenshot delay
        // Saving first starts MainActivity again after the screenshot delay.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume(); // back in front: the Local tab asks for a name
        idle();
        // The dialog's root view is reached through one of its fields; the name and creator fields
        // are then filled.
        View save = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_save")).getDialog().findViewById(R.id.edit_theme_name).getRootView();
        ((EditText) save.findViewById(R.id.edit_theme_name)).setText("Night Blue");
        ((EditText) save.findViewById(R.id.edit_creator_name)).setText("Ann");
        save.findViewById(R.id.btn_theme_save).performClick();
        idle();

        GridView grid = tab(main, 1).findViewById(R.id.gridview_themes);
        // Exactly one local theme now exists. Its file name replaces the space with an underscore
        // and adds .cwx, so Night Blue gives Night_Blue.cwx.
        assertEquals(1, grid.getAdapter().getCount());
        StyleGridAdapter.ThemeItem item = (StyleGridAdapter.ThemeItem) grid.getAdapter().getItem(0);
        assertEquals("Night Blue", item.name);
        assertEquals("Night_Blue.cwx", item.fileName);

        // applying it brings back the settings it was saved with
        prefs.edit().putInt("Clock_Color", 0xFF123456).commit();
        // Clicking the local theme opens the same options dialog as a built-in one; Load restores
        // the saved colour.
        grid.performItemClick(null, 0, 0);
        idle();
        dialogView(main).findViewById(R.id.btntheme_load).performClick();
        assertEquals(0xFF00AA00, prefs.getInt("Clock_Color", 0));

        // A long click opens the context-menu dialog that menu() finds; it is opened again before
        // each action.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        idle();
        menu(main).findViewById(R.id.btn_share_theme).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share goes through a chooser: the real share intent is its EXTRA_INTENT, and that
        // intent's EXTRA_STREAM is the theme's content URI under themes/ with the file name.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://ir.sellario.cryptowake2.provider/themes/Night_Blue.cwx", shared.toString());

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        idle();
        menu(main).findViewById(R.id.btn_delete_theme).performClick();
        idle();
        // The tab is looked up again after the delete; both the grid entry and the file under
        // CryptoWake/themes on external storage are gone.
        assertEquals(0, ((GridView) tab(main, 1).findViewById(R.id.gridview_themes)).getAdapter().getCount());
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "CryptoWake/themes/Night_Blue.cwx").exists());
    }

    /**
     * The context-menu dialog's root view, reached through its delete button.
     */
    private static View menu(MainActivity main) {
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("context_menu_dialog"))
                .getDialog().findViewById(R.id.btn_delete_theme).getRootView();
    }

    @Test
    public void questionnaireAfterTheWizardAppliesItsBestScoringThemeOnce() throws Exception {
        // Only Initialized is set, so the wizard is skipped but Theme_Initialized is absent and
        // the questionnaire opens under the tag initial_pref.
        prefs.edit().putBoolean("Initialized", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View questions = main.getFragmentManager().findFragmentByTag("initial_pref").getView();
        questions.findViewById(R.id.display_image_lcd).performClick();
        questions.findViewById(R.id.radio_female).performClick();
        questions.findViewById(R.id.radio_adult).performClick();
        questions.findViewById(R.id.chk_music).performClick();
        questions.findViewById(R.id.chk_fashion).performClick();
        questions.findViewById(R.id.radio_analog).performClick();
        questions.findViewById(R.id.btn_setup).performClick();

        // theme_neon scores 3+1+3+3 = 10 against theme_mono's 6 and theme_forest's 4
        assertEquals("fonts/Jura.ttf", prefs.getString("Clock_Font", ""));
        assertTrue(prefs.getBoolean("Theme_Initialized", false));
        // A second launch finds Theme_Initialized set and shows no questionnaire, so the theme is
        // applied only once.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNull(again.getFragmentManager().findFragmentByTag("initial_pref"));
        // the analog answer: the AOD shows the analog clock
        assertNotNull(AodOverlay.find(AodOverlay.start("Clock_Enabled"), AnalogClockView.class));
    }
}
