package app.wallet;

import static org.junit.Assert.assertEquals;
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
import ir.sellario.cryptowake2.R;
import ir.sellario.cryptowake2.in_app_billing.PurchaseListActivity;
import ir.sellario.cryptowake2.main.Add_Wallet_Activity;
import ir.sellario.cryptowake2.main.Add_WorldTime_Activity;

/** The two locks read the other way round (true = locked) are locked from the start while unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLocksTest {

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
        SettingsStore.purchasedFullPack = SettingsStore.purchasedThemePack = SettingsStore.purchasedThemePackDna
                = SettingsStore.purchasedCryptoPack = SettingsStore.purchasedMiningPack = false;
        new PurchaseManager(RuntimeEnvironment.getApplication()).updatePurchases(new ArrayList<>(), "test");
        offersThePack(Robolectric.buildActivity(Add_Wallet_Activity.class).setup().get(), "CRYPTO_PACK");

        Add_WorldTime_Activity worldTime = Robolectric.buildActivity(Add_WorldTime_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        worldTime.findViewById(R.id.btn_add).performClick();
        worldTime.findViewById(R.id.btn_add).performClick();
        offersThePack(worldTime, "FULL_PACK");
    }
}
