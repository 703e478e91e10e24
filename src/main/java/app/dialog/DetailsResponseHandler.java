/*
 * Completes the future created by queryProductDetailsFromProducts with the returned product
 * details list, without looking at the BillingResult code.
 */
package app.dialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;
import java.util.concurrent.CompletableFuture;

class DetailsResponseHandler implements ProductDetailsResponseListener {

    final CompletableFuture future;
    final DailyBonusDialog owner;

    DetailsResponseHandler(DailyBonusDialog owner, CompletableFuture future) {
        this.owner = owner;
        this.future = future;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List list) {
        future.complete(list);
    }
}
