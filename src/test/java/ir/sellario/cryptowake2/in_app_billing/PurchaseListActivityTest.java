/*
 * Opens PurchaseListActivity with a SELECTED pack and checks its rows, a failed buy, DNA spending
 * with and without balance, and purchases already owned in the billing client. Results are read
 * from the activity's views, its dialogs, DnaManager and the static SettingsStore flags. Those
 * flags, the owned list, the DNA key file and the balance outlive a test, so the tests that change
 * them reset them in finally.
 */
package ir.sellario.cryptowake2.in_app_billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.PaidStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

import app.settings.SettingsStore;
import app.wallet.DnaManager;
import app.wallet.PurchaseManager;
import ir.sellario.cryptowake2.R;

@RunWith(RobolectricTestRunner.class)
public class PurchaseListActivityTest {

    /**
     * ANDROID_ID is written before the activity is built, because the DNA wallet reads it from the
     * start.
     */
    private PurchaseListActivity open(String selected) {
        // a device always has an ANDROID_ID; the DNA wallet is encrypted with it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseListActivity.class)
                .putExtra("SELECTED", selected);
        PurchaseListActivity activity = Robolectric.buildActivity(PurchaseListActivity.class, intent).setup().get();
        // Runs work the activity posted to the main looper during setup before views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsThePacksAndABuyAttemptEndsUnpaid() {
        PurchaseListActivity activity = open("FULL_PACK");
        assertEquals("Full Pack", ((TextView) activity.findViewById(R.id.c1_title)).getText().toString());
        assertEquals("Crypto Feeds", ((TextView) activity.findViewById(R.id.s3_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_please_buy).getVisibility()); // the pack asked for

        activity.findViewById(R.id.c1_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's exact text, error code included, is what a failed buy produces here.
        assertEquals("Purchase failed!\nError Code: 3", shadowOf(dialog).getMessage().toString());
        assertFalse(SettingsStore.purchasedFullPack);
        // All three lock flags must still be set after the failure.
        assertTrue(SettingsStore.cryptoPackLocked && SettingsStore.themesPackLocked && SettingsStore.isFreeVersion);
    }

    @Test
    public void noAdFillsAndSpendingDnaWithNoBalanceIsRefused() {
        PurchaseListActivity activity = open("GET_DNA");
        activity.findViewById(R.id.button_get_dna).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the start of the status is checked, since the rest of the ad failure text may vary.
        assertTrue(((TextView) activity.findViewById(R.id.dna_stat)).getText().toString().startsWith("Failed Loading Ad"));
        activity.findViewById(R.id.c2_dna_button).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The insufficient-balance dialog shows its message in a custom TextView, not as the
        // dialog message.
        assertEquals(activity.getString(R.string.dialog_insufficient_dna),
                ((TextView) shadowOf(dialog).getView()).getText().toString());
        assertEquals(0, new DnaManager(activity).getBalance());
        assertFalse(new DnaManager(activity).loadUnlockKeys().contains("THEMES_PACK"));
    }

    @Test
    public void spendingEarnedDnaUnlocksTheThemesPack() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted because the unlock key is written to shared storage, where the cleanup below
        // deletes it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PurchaseListActivity activity = open("THEMES_PACK");
        // The balance equals the pack's price exactly, so the spend leaves 0 behind.
        new DnaManager(app).setBalance(SettingsStore.PACK_THEMES); // as rewarded ads would have earned it
        Environment.getExternalStorageDirectory().mkdirs(); // a device's shared storage exists
        try {
            activity.findViewById(R.id.c2_dna_button).performClick();
            // The spend only happens once the confirmation dialog's positive button is pressed.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, new DnaManager(app).getBalance());
            assertTrue(new DnaManager(app).loadUnlockKeys().contains("THEMES_PACK"));
            assertFalse(SettingsStore.themesPackLocked || SettingsStore.isFreeVersion);
        } finally {
            // Removes the key file, clears both theme flags and recomputes the locks, so no later
            // test starts unlocked.
            new File(Environment.getExternalStorageDirectory(), "CryptoWake/keys/THEMES_PACK").delete();
            SettingsStore.purchasedThemePack = SettingsStore.purchasedThemePackDna = false;
            new PurchaseManager(app).updatePurchases(new ArrayList<>(), "test");
        }
    }

    @Test
    public void aPaidPurchaseUnlocksOnceAcknowledged() {
        // The two-argument own adds each purchase as paid but not yet acknowledged.
        PaidStore.own(RuntimeEnvironment.getApplication().getString(R.string.ID_Full_Pack), "inapp");
        PaidStore.own(RuntimeEnvironment.getApplication().getString(R.string.ID_Crypto_Pack), "inapp");
        PaidStore.own(RuntimeEnvironment.getApplication().getString(R.string.ID_Mining_Pack), "inapp");
        try {
            PurchaseListActivity activity = open("FULL_PACK");
            assertEquals("Purchased", ((Button) activity.findViewById(R.id.c1_button)).getText().toString());
            // each legacy pack shows its order in its own row
            assertEquals("Order ID: GPA-crypto_pack", ((TextView) activity.findViewById(R.id.s3_order)).getText().toString());
            assertEquals("Order ID: GPA-mining_pack", ((TextView) activity.findViewById(R.id.s6_order)).getText().toString());
            // Owning the Full Pack sets purchasedThemePack as well, though no theme pack SKU is
            // owned.
            assertTrue(SettingsStore.purchasedFullPack && SettingsStore.purchasedThemePack);
            assertFalse(SettingsStore.cryptoPackLocked || SettingsStore.cryptoPackUnlocked || SettingsStore.fxPackLocked
                    || SettingsStore.stockPackLocked || SettingsStore.themesPackLocked || SettingsStore.lockSavedThemes
                    || SettingsStore.isFreeVersion || SettingsStore.fullPackUnlocked);
            assertTrue(SettingsStore.isPremium);
        } finally {
            // Empties the owned list and the flags and recomputes the locks, so later tests start
            // unpaid.
            PaidStore.clear();
            SettingsStore.purchasedFullPack = SettingsStore.purchasedThemePack = SettingsStore.purchasedCryptoPack
                    = SettingsStore.purchasedMiningPack = false;
            new PurchaseManager(RuntimeEnvironment.getApplication()).updatePurchases(new ArrayList<>(), "test");
        }
    }
}
