// Stand-in for Play Billing 3.x Purchase (see BillingClient): one SKU per purchase.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    final String sku, type, orderId, token;
    final int state;
    final long time;
    boolean acknowledged;

    /**
     * Built from fields here; the library's public constructor takes the purchase JSON and its
     * signature, and every getter reads that JSON.
     */
    Purchase(String sku, String type, String orderId, String token, int state, long time, boolean acknowledged) {
        this.sku = sku;
        this.type = type;
        this.orderId = orderId;
        this.token = token;
        this.state = state;
        this.time = time;
        this.acknowledged = acknowledged;
    }

    public String getSku() { return sku; }
    public String getOrderId() { return orderId; }
    public String getPurchaseToken() { return token; }
    /** 0 unspecified, 1 purchased, 2 pending. */
    public int getPurchaseState() { return state; }
    public long getPurchaseTime() { return time; }
    public boolean isAcknowledged() { return acknowledged; }

    public static class PurchasesResult {
        private final BillingResult result;
        private final List<Purchase> list;

        PurchasesResult(BillingResult result, List<Purchase> list) {
            this.result = result;
            this.list = list;
        }

        public BillingResult getBillingResult() { return result; }
        public int getResponseCode() { return result.getResponseCode(); }
        public List<Purchase> getPurchasesList() { return list; }
    }
}
