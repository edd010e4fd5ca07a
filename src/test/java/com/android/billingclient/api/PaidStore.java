package com.android.billingclient.api;

/** Tests only: makes the billing stand-in's store hold a paid (not yet acknowledged) purchase. */
public final class PaidStore {
    public static void own(String sku, String type) {
        BillingClient.owned.add(new Purchase(sku, type, "GPA-" + sku, "token-" + sku, 1, 0L, false));
    }

    public static void clear() {
        BillingClient.owned.clear();
    }
}
