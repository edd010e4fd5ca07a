/*
 * Checks the purchase locks from two sides: the wallet and world-time editors must show a purchase
 * overlay that leads to PurchaseListActivity with the right pack, and an app start with the feeds
 * and Full-Pack extras switched on must turn them off unless a Full Pack is owned. Purchase state
 * lives in static SettingsStore flags and the billing client's owned list, both shared across
 * tests, so each test resets them before it runs and the paid case resets them again in finally.
 */
package app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.PaidStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import app.settings.SettingsStore;
import ir.sellario.cryptowake2.AodOverlay;
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;
import ir.sellario.cryptowake2.main.Add_Wallet_Activity;
import ir.sellario.cryptowake2.main.Add_WorldTime_Activity;
import ir.sellario.cryptowake2.main.FeedEditorsTest;
import ir.sellario.cryptowake2.views.Custom_Crypto_View_Cluster;

/** The purchase locks, in force from the app's start: locked while unpaid, lifted by a paid pack. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLocksTest {

    /**
     * Passes only if the overlay is visible and its button starts PurchaseListActivity with the
     * SELECTED extra naming the expected pack.
     */
    private static void offersThePack(Activity editor, String pack) {
        assertEquals(View.VISIBLE, editor.findViewById(R.id.purchase_overlay).getVisibility());
        editor.findViewById(R.id.purchase_button).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(PurchaseListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pack, next.getStringExtra("SELECTED"));
    }

    @Test
    public void walletAndWorldTimeEditorsAreLockedWhileUnpaid() {
        // unpaid, whatever an earlier test bought
        PaidStore.clear();
        // The chained assignment sets all five purchase flags to false in one statement.
        SettingsStore.purchasedFullPack = SettingsStore.purchasedThemePack = SettingsStore.purchasedThemePackDna
                = SettingsStore.purchasedCryptoPack = SettingsStore.purchasedMiningPack = false;
        // Passes an empty purchase list through PurchaseManager once the flags are cleared, the
        // same reset PurchaseListActivityTest uses in its cleanup.
        new PurchaseManager(RuntimeEnvironment.getApplication()).updatePurchases(new ArrayList<>(), "test");
        offersThePack(Robolectric.buildActivity(Add_Wallet_Activity.class).setup().get(), "CRYPTO_PACK");

        Add_WorldTime_Activity worldTime = Robolectric.buildActivity(Add_WorldTime_Activity.class).setup().get();
        // Advances the main looper by one second so that posts delayed at start run before the
        // buttons are tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The test taps add twice and expects the Full Pack offer only after both taps.
        worldTime.findViewById(R.id.btn_add).performClick();
        worldTime.findViewById(R.id.btn_add).performClick();
        offersThePack(worldTime, "FULL_PACK");
    }

    /**
     * Each key is switched on before the start and then checked one by one after it, so adding a
     * key here extends both tests.
     */
    private static final String[] FEEDS_AND_FULL_PACK_EXTRAS = {"Crypto_Enabled", "Fx_Enabled", "Stock_Enabled",
            "Wallet_Enabled", "Mining_Enabled", "Notifications_Remove_Original", "Notification_Show_Sticky"};

    /** The app started (the store answering at start) with the feeds and Full-Pack extras switched on earlier. */
    private static View startWithFeedsAndExtrasOn(boolean paidFullPack) throws Exception {
        FeedEditorsTest.unpaid(); // whatever an earlier test bought
        // Acknowledged and put in the owned list before the start, so the purchase is already
        // there when the app asks at start.
        if (paidFullPack) PaidStore.own(RuntimeEnvironment.getApplication().getString(R.string.ID_Full_Pack), "inapp", true);
        // Writes these keys as true, starts MainActivity and its services, turns the screen off
        // and returns the AOD root.
        return AodOverlay.start(FEEDS_AND_FULL_PACK_EXTRAS);
    }

    @Test
    public void unpaidFeedsAndFullPackExtrasAreOffFromTheStart() throws Exception {
        View aod = startWithFeedsAndExtrasOn(false);
        assertNull(AodOverlay.find(aod, Custom_Crypto_View_Cluster.class));
        // The default of true means a missing key fails too; only an explicit false stored by the
        // app passes.
        for (String key : FEEDS_AND_FULL_PACK_EXTRAS) assertEquals(key, false, AodOverlay.prefs().getBoolean(key, true));
    }

    @Test
    public void aPaidFullPackKeepsThemFromTheStart() throws Exception {
        try {
            View aod = startWithFeedsAndExtrasOn(true);
            assertNotNull(AodOverlay.find(aod, Custom_Crypto_View_Cluster.class));
            // The default is false here, so only a key the app kept as true passes.
            for (String key : FEEDS_AND_FULL_PACK_EXTRAS) assertEquals(key, true, AodOverlay.prefs().getBoolean(key, false));
        } finally {
            // Runs even when an assertion fails, so the owned Full Pack cannot unlock a later
            // test.
            FeedEditorsTest.unpaid();
        }
    }
}
