/*
 * Loads both offer prices on the dialog's handler thread and, on success, enables the offer and
 * stops the readiness polling. It blocks on the two query futures in turn, so the second query
 * starts only after the first reply.
 */
package app.dialog;

import com.android.billingclient.api.ProductDetails;
import com.quataren.poker.model.rpc.product.Products;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledExecutorService;

class OfferPriceUpdate implements Runnable {
    final OfferPollTask pollTask;
    final Products products;
    final ScheduledExecutorService service;

    OfferPriceUpdate(OfferPollTask pollTask, Products products, ScheduledExecutorService service) {
        this.pollTask = pollTask;
        this.products = products;
        this.service = service;
    }

    @Override
    public void run() {
        try {
            // Polling can post several updates before shutdown, but once one run has set
            // offerAvailable, the later ones do nothing.
            if (!pollTask.dialog.offerAvailable) {
                CompletableFuture<List<ProductDetails>> detailsFuture = pollTask.dialog.queryDetailsFromProducts(products.getChipsProducts());
                List<ProductDetails> productDetailsList = detailsFuture.get();
                // offerPrice comes from the chips product with this fixed id; if that product is
                // absent, the previous text stays.
                Optional<ProductDetails> maybeDetails = productDetailsList.stream().filter((ProductDetails pd) -> {
                    return pd.getProductId().equals("com.quataren.poker.chips.1600k");
                }).findFirst();

                if (maybeDetails != null) {
                    if (maybeDetails.isPresent()) {
                        ProductDetails.OneTimePurchaseOfferDetails offerDetails = maybeDetails.get().getOneTimePurchaseOfferDetails();
                        pollTask.dialog.offerPrice = offerDetails.getFormattedPrice();
                    }
                }

                CompletableFuture<List<ProductDetails>> detailsFuture1 = pollTask.dialog.queryDetailsByIds(Collections.singletonList(pollTask.dialog.offerProductId));
                List<ProductDetails> result1 = detailsFuture1.get();

                // fullPrice changes only when the offer query returns exactly one entry.
                if (result1 != null && result1.size() == 1) {
                    pollTask.dialog.fullPrice = result1.get(0).getOneTimePurchaseOfferDetails().getFormattedPrice();
                }

                pollTask.dialog.updateBuyButton(false);
                pollTask.dialog.offerAvailable = true;
                pollTask.dialog.setGetChipsButtonText(true);
                service.shutdown();
            }
        } catch (Exception e) {
            // On any exception the scheduler is left running, so the next ready check posts
            // another attempt.
            System.err.println("Error retrieving the future result: " + e.getMessage());
        }
    }
}
