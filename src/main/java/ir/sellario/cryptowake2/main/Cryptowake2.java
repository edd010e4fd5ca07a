package ir.sellario.cryptowake2.main;

import android.app.Application;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import app.wallet.PurchaseManager;

/**
 * Holds the application context for static access.
 * Applies the store's purchases at every start (queryPurchases).
 */
public class Cryptowake2 extends Application {
    private  Context context;
    private static final String TAG = Cryptowake2.class.getSimpleName();
    private static Context appContext;
    public static boolean enabled;
    @Override public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // getAppContext returns null until this has run.
        appContext = getApplicationContext();
        queryPurchases();
    }

    /**
     * Every start (launcher, boot restart, a broadcast) asks the store for its purchases, so the
     * locks, the Block_* flags and the modules PurchaseManager turns off follow the store from the
     * start. Without the store's answer (no connection, an error) nothing counts as bought.
     */
    private void queryPurchases() {
        BillingClient billingClient = BillingClient.newBuilder(this).setListener((result, purchases) -> { })
                .enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                List<Purchase> purchases = new ArrayList<>();
                if (billingResult.getResponseCode() == 0) {
                    for (String skuType : new String[]{"inapp", "subs"}) {
                        Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
                        if (result.getResponseCode() == 0) purchases.addAll(result.getPurchasesList());
                    }
                }
                billingClient.endConnection();
                new PurchaseManager(context).updatePurchases(purchases, "Cryptowake2");
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
    public static void enable() {
        enabled = true;
    }
    public static void disable() {
        enabled = false;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
