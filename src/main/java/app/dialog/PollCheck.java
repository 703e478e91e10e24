/*
 * Runs on the dialog's main handler once the billing session is ready. It loads the two displayed
 * prices, redraws the buttons, marks the offer ready, and stops the scheduler that keeps posting
 * it.
 */
package app.dialog;

import com.android.billingclient.api.ProductDetails;
import com.quataren.poker.model.rpc.product.Products;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ScheduledExecutorService;

class PollCheck implements Runnable {
    final ScheduledExecutorService service;
    final Products products;
    final PurchasePoller poller;

    PollCheck(PurchasePoller poller, Products products, ScheduledExecutorService service) {
        this.poller = poller;
        this.products = products;
        this.service = service;
    }

    @Override
    public void run() {
        try {
            // The scheduler may post several of these before shutdown takes effect. This check
            // makes every run after the first successful one do nothing.
            if (!DailyBonusDialog.isOfferReady(poller.owner)) {
                // get() blocks the thread this runs on until the query thread's future completes.
                List<ProductDetails> details = (List) DailyBonusDialog.fetchProductDetailsFromProducts(poller.owner, products.getChipsProducts()).get();
                // The struck-through leading price comes from the chips product whose id is fixed
                // in this filter. If it is absent, offerPrice keeps its current value.
                Optional<ProductDetails> product = details.stream().filter((product1) -> product1.getProductId().equals("com.quataren.poker.chips.1000k")).findFirst();
                if (product != null && product.isPresent()) {
                    ProductDetails.OneTimePurchaseOfferDetails details1 = product.get().getOneTimePurchaseOfferDetails();
                    DailyBonusDialog.setOfferPrice(poller.owner, details1.getFormattedPrice());
                }
                // The offer product's price becomes chipsPrice, the trailing part of the buy
                // button label. It is only used when exactly one result comes back.
                List<ProductDetails> list = (List) DailyBonusDialog.fetchProductDetails(poller.owner, Collections.singletonList(DailyBonusDialog.getOfferProductId(poller.owner))).get();
                if (list != null && list.size() == 1) {
                    ProductDetails.OneTimePurchaseOfferDetails details2 = list.get(0).getOneTimePurchaseOfferDetails();
                    DailyBonusDialog.setChipsPrice(poller.owner, details2.getFormattedPrice());
                }
                DailyBonusDialog.updateBuyButton(poller.owner, false);
                DailyBonusDialog.setOfferReady(poller.owner, true);
                DailyBonusDialog.updateBonusButton(poller.owner, true);
                service.shutdown();
            }
        } catch (Exception e) {
            System.err.println("Error retrieving the future result: " + e.getMessage());
        }
    }
}
