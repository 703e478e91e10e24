/*
 * Completes a queryDetailsFromProducts future with the details list the billing client delivers.
 */
package app.dialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;
import java.util.concurrent.CompletableFuture;

class ProductDetailsListener implements ProductDetailsResponseListener {
    final ChipsBonusDialog dialog;
    final CompletableFuture future;

    ProductDetailsListener(ChipsBonusDialog dialog, CompletableFuture future) {
        this.dialog = dialog;
        this.future = future;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List list) {
        // The billing result is not read, so the list is passed on whatever the response code.
        future.complete(list);
    }
}
