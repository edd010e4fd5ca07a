// Stand-in for Play Billing 3.x SkuDetails (see BillingClient). This store knows no prices.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku, type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() { return sku; }
    public String getType() { return type; }
    public String getPrice() { return "N/A"; }
}
