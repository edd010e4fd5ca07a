/*
 * Exercises the feed editors for crypto, mining, wallet, world time and fx. Each test opens an
 * editor, adds rows through its Add button, fills them, saves, and reloads SettingsStore to see
 * what the always-on display would read. Every click, selection and edit is followed by a
 * main-looper idle, because the editors update their rows in posted work. Paid state is global:
 * pay unlocks the packs through the real purchase screen, and after resets it once each test has
 * run, so one purchase does not reach the next test.
 */
package ir.sellario.cryptowake2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.PaidStore;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import app.font.BrightnessDialog;
import app.settings.SettingsStore;
import app.wallet.PurchaseManager;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;

/** The feed editors (and their row cap): rows, save, what the AOD reads back; the interval dialog. */
@RunWith(RobolectricTestRunner.class)
public class FeedEditorsTest {
    @After
    public void after() {
        unpaid();
    }

    /**
     * Clears purchases in three places: the PaidStore, the two pack flags in SettingsStore, and a
     * PurchaseManager given an empty purchase list. This way whichever of them the code under test
     * consults shows nothing bought.
     */
    public static void unpaid() {
        Context app = RuntimeEnvironment.getApplication();
        PaidStore.clear();
        SettingsStore.purchasedFullPack = SettingsStore.purchasedThemePack = false;
        new PurchaseManager(app).updatePurchases(new ArrayList<>(), "test");
    }

    /** The full pack bought: the purchase screen reads it from the store and lifts the locks. */
    static void pay() {
        Context app = RuntimeEnvironment.getApplication();
        // The secure Android ID is set and the full-pack item owned in PaidStore before the
        // purchase screen is built. The assertion then shows that the screen itself cleared the
        // crypto lock in SettingsStore.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        PaidStore.own(app.getString(R.string.ID_Full_Pack), "inapp");
        Robolectric.buildActivity(PurchaseListActivity.class).setup();
        idle();
        assertFalse(SettingsStore.cryptoPackLocked);
    }

    /** Personal keys, as the key editor stores them, loaded as at the app's start. */
    static void keys(String... providers) {
        Context app = RuntimeEnvironment.getApplication();
        StringBuilder json = new StringBuilder("{");
        // Adds a comma before every entry after the first, which it detects by the builder holding
        // more than the opening brace. For providers X and Y this yields
        // {"X":"key-X","Y":"key-Y"}; with no providers it yields {}.
        for (String p : providers) json.append(json.length() > 1 ? "," : "").append('"').append(p).append("\":\"key-").append(p).append('"');
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Map_Personal_API_Keys", json + "}").commit();
        SettingsStore.loadPrefs(app); // as MainActivity does at start
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Builds and sets up the activity, then idles so its initial rows and lock state are in place
     * before the test reads them.
     */
    static <T extends Activity> T open(Class<T> editor) {
        T activity = Robolectric.buildActivity(editor).setup().get();
        idle();
        return activity;
    }

    /**
     * Returns the last child of views_frame. That child is the new row only if Add appended one:
     * when a lock refuses the add, it is the earlier last row, and with no rows at all
     * getChildAt(-1) gives null.
     */
    static View addRow(Activity editor) {
        editor.findViewById(R.id.btn_add).performClick();
        idle();
        ViewGroup rows = editor.findViewById(R.id.views_frame);
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    /**
     * setText runs the field's text watchers; idling lets any posted follow-up, such as the zone
     * status check, finish.
     */
    static void type(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
        idle();
    }

    private static void select(View row, int spinner, int position) {
        ((Spinner) row.findViewById(spinner)).setSelection(position);
        idle();
    }

    /**
     * Save must finish the editor. The store is then reloaded from preferences, so assertions see
     * the committed feeds rather than in-memory state.
     */
    static void save(Activity editor) {
        editor.findViewById(R.id.btn_save).performClick();
        assertTrue(editor.isFinishing());
        SettingsStore.loadPrefs(editor);
    }

    @Test
    public void unpaidTheCryptoEditorKeepsTwoRowsAndOffersThePack() {
        Add_Crypto_Activity editor = open(Add_Crypto_Activity.class);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.purchase_overlay).getVisibility());
        addRow(editor);
        addRow(editor);
        // This third click is not followed by an idle. The row count is checked at once, and the
        // refusal shows only as the purchase activity it starts.
        editor.findViewById(R.id.btn_add).performClick();
        assertEquals(2, ((ViewGroup) editor.findViewById(R.id.views_frame)).getChildCount());
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(PurchaseListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CRYPTO_PACK", next.getStringExtra("SELECTED"));
    }

    @Test
    public void minersWithPoolCoinAndAddressAreSavedForTheAod() {
        pay();
        Add_Mining_Activity editor = open(Add_Mining_Activity.class);
        View first = addRow(editor);
        select(first, R.id.spinner_pool, 2); // Nanopool.org
        select(first, R.id.spinner_symbol, 1); // Ethereum
        type(first, R.id.txt_mining_address, "0x52bc44d5378309ee2abf1539bf71de1b7d7be3b5");
        View second = addRow(editor);
        select(second, R.id.spinner_pool, 3); // Ethermine.org
        select(second, R.id.spinner_symbol, 1);
        type(second, R.id.txt_mining_address, "0xea674fdde714fd979de3edf0f56aa9716b898ec8");
        // A row with a pool and coin but no address is dropped on save, so two miners are stored.
        // The first is named Miner_1, with its address, pool and coin symbol kept apart.
        View noAddress = addRow(editor);
        select(noAddress, R.id.spinner_pool, 2);
        select(noAddress, R.id.spinner_symbol, 1);

        save(editor);
        assertEquals(2, SettingsStore.miningFeeds.size());
        assertEquals("Miner_1", SettingsStore.miningFeeds.get(0).getPrimary());
        assertEquals("0x52bc44d5378309ee2abf1539bf71de1b7d7be3b5", SettingsStore.miningFeeds.get(0).getSecondary());
        assertEquals("Nanopool.org", SettingsStore.miningFeeds.get(0).getSource());
        assertEquals("ETH", SettingsStore.miningFeeds.get(0).getTertiary());
        assertEquals("Ethermine.org", SettingsStore.miningFeeds.get(1).getSource());
    }

    @Test
    public void walletsWithCoinSiteAndAddressAreSavedForTheAod() {
        pay();
        // Personal keys for both sites are stored and loaded before the editor opens, so the
        // address fields are already unlocked when rows are added.
        keys("BlockChain.info", "EtherScan.io");
        Add_Wallet_Activity editor = open(Add_Wallet_Activity.class);
        View btc = addRow(editor);
        select(btc, R.id.spinner_symbol, 1); // Bitcoin: BlockChain.info
        assertTrue(btc.findViewById(R.id.txt_wallet_address).isEnabled()); // a personal key unlocks it
        type(btc, R.id.txt_wallet_name, "Savings");
        type(btc, R.id.txt_wallet_address, "1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
        View eth = addRow(editor);
        select(eth, R.id.spinner_symbol, 2); // Ethereum: EtherScan.io
        type(eth, R.id.txt_wallet_address, "0x742d35Cc6634C0532925a3b844Bc454e4438f44e");
        // A four-character address is left out on save; the exact length limit is not pinned here.
        View shortAddress = addRow(editor);
        select(shortAddress, R.id.spinner_symbol, 1);
        type(shortAddress, R.id.txt_wallet_address, "1Boa");

        save(editor);
        assertEquals(2, SettingsStore.walletFeeds.size());
        assertEquals("Savings", SettingsStore.walletFeeds.get(0).getPrimary());
        assertEquals("BTC", SettingsStore.walletFeeds.get(0).getTertiary());
        assertEquals("BlockChain.info", SettingsStore.walletFeeds.get(0).getSource());
        assertEquals("EtherScan.io", SettingsStore.walletFeeds.get(1).getSource());
    }

    @Test
    public void worldClocksAreSavedForTheAodAndAnUnknownZoneIsNotKept() {
        pay();
        Add_WorldTime_Activity editor = open(Add_WorldTime_Activity.class);
        ViewGroup rows = editor.findViewById(R.id.views_frame);
        assertEquals(1, rows.getChildCount()); // the stored default clock
        View city = addRow(editor);
        select(city, R.id.spinner_type, 1); // City
        type(city, R.id.edittext_city, "Tokyo");
        ((CheckBox) city.findViewById(R.id.chk_city_dst)).setChecked(true);
        View zone = addRow(editor);
        // A zone that does not resolve shows Not found at once and is not saved. The new city
        // lands at index 2 of the stored lists, and index 3 holds US/Central rather than the
        // unknown zone.
        type(zone, R.id.edittext_timezone, "Mars/Olympus");
        assertEquals("Not found", ((TextView) zone.findViewById(R.id.text_status)).getText().toString());

        save(editor);
        assertEquals("CITY", SettingsStore.worldTimeTypes.get(2));
        assertEquals("Tokyo", SettingsStore.worldTimeValues.get(2));
        assertTrue(SettingsStore.worldTimeValuesDst.get(2));
        assertEquals("US/Central", SettingsStore.worldTimeValues.get(3));
    }

    @Test
    public void theIntervalDialogStoresTheRefreshDelay() {
        pay();
        Add_Crypto_Activity editor = open(Add_Crypto_Activity.class);
        // The interval button shows a BrightnessDialog fragment tagged dialog. Its seek bar sets
        // the refresh delay, and ticking its checkbox results in auto refresh being stored as
        // false.
        editor.findViewById(R.id.btn_interval).performClick();
        idle();
        BrightnessDialog dialog = (BrightnessDialog) editor.getFragmentManager().findFragmentByTag("dialog");
        ((IndicatorSeekBar) dialog.getDialog().findViewById(R.id.seekbar)).setProgress(200);
        ((CheckBox) dialog.getDialog().findViewById(R.id.checkbox)).setChecked(true);
        dialog.getDialog().findViewById(R.id.btn_save).performClick();

        // Reloading proves the dialog's own save button wrote both values to preferences, without
        // the editor's save being pressed.
        SettingsStore.loadPrefs(editor);
        assertEquals(200, SettingsStore.cryptoRefreshDelay);
        assertFalse(SettingsStore.cryptoAutoRefresh);
    }

    @Test
    public void theIntervalDialogOpensBeforeTheFirstSave() {
        pay();
        // Removing the stored fx feed list puts the editor in its never-saved state, where the
        // interval dialog must still open.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("List_Object_Feeds_Fx").commit();
        Add_Fx_Activity editor = open(Add_Fx_Activity.class);
        editor.findViewById(R.id.btn_interval).performClick();
        idle();
        assertTrue(editor.getFragmentManager().findFragmentByTag("dialog") instanceof BrightnessDialog);
    }
}
