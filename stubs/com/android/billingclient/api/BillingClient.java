// Stand-in for Google Play Billing Library 3.x (com.android.billingclient:billing), which no
// registry serves (4.0.0 and newer only, whose Purchase carries a list of SKUs). Only the members
// the app calls. Play billing is a service that isn't rebuilt here: this store holds no purchases,
// lists the asked-for products without a price, and a purchase flow never completes (it answers
// BILLING_UNAVAILABLE, as a device without the Play Store does).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** The purchases this store holds for the user: none in the app. */
    static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        new Handler(Looper.getMainLooper()).post(() ->
                stateListener.onBillingSetupFinished(new BillingResult(0, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) details.add(new SkuDetails(sku, params.type));
        new Handler(Looper.getMainLooper()).post(() ->
                responseListener.onSkuDetailsResponse(new BillingResult(0, ""), details));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned) if (p.type.equals(skuType)) list.add(p);
        return new Purchase.PurchasesResult(new BillingResult(0, ""), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(3, "Google Play Billing is not available");
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        int code = 8; // ITEM_NOT_OWNED
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(params.purchaseToken)) {
                p.acknowledged = true;
                code = 0;
            }
        }
        BillingResult result = new BillingResult(code, "");
        new Handler(Looper.getMainLooper()).post(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }
}
