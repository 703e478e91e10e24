/*
 * Stand-in for Amazon In-App Purchasing v1 (see PurchasingManager): a purchase receipt.
 */
package com.amazon.inapp.purchasing;

public final class Receipt {
    private final String sku;
    private final String purchaseToken;

    Receipt(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
