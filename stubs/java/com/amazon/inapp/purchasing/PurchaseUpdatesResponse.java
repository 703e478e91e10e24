/*
 * Stand-in for Amazon In-App Purchasing v1 (see PurchasingManager): the receipts of earlier
 * purchases. The stand-in never sends one.
 */
package com.amazon.inapp.purchasing;

import java.util.Collections;
import java.util.Set;

public final class PurchaseUpdatesResponse {
    private final Set<Receipt> receipts;

    PurchaseUpdatesResponse(Set<Receipt> receipts) {
        this.receipts = receipts;
    }

    public Set<Receipt> getReceipts() {
        return receipts != null ? receipts : Collections.<Receipt>emptySet();
    }
}
