/*
 * Completes a queryDetailsByIds future with the product details list the billing client returns.
 */
package app.dialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;
import java.util.concurrent.CompletableFuture;

class QueryDetailsListener implements ProductDetailsResponseListener {
    final ChipsBonusDialog dialog;
    final CompletableFuture future;

    QueryDetailsListener(ChipsBonusDialog dialog, CompletableFuture future) {
        this.dialog = dialog;
        this.future = future;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List list) {
        // The response code is not read; callers see only the list, which OfferPriceUpdate checks
        // for exactly one entry.
        future.complete(list);
    }
}
