package com.android.billingclient.api;

/** Tests only: makes the billing stand-in's store hold a paid purchase, not yet acknowledged or (owned before) acknowledged. */
public final class PaidStore {
    public static void own(String sku, String type) {
        own(sku, type, false);
    }

    public static void own(String sku, String type, boolean acknowledged) {
        BillingClient.owned.add(new Purchase(sku, type, "GPA-" + sku, "token-" + sku, 1, 0L, acknowledged));
    }

    public static void clear() {
        BillingClient.owned.clear();
    }
}
