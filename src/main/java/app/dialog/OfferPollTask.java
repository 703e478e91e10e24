/*
 * Creates the dialog's purchase flow, then checks every 300 ms on a background scheduler whether
 * billing is ready, posting an OfferPriceUpdate to the dialog's handler on each ready check.
 */
package app.dialog;

import com.quataren.poker.model.rpc.product.Products;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class OfferPollTask implements Runnable {
    final ChipsBonusDialog dialog;
    final Products products;

    OfferPollTask(ChipsBonusDialog dialog, Products products) {
        this.dialog = dialog;
        this.products = products;
    }

    @Override
    public void run() {
        dialog.purchaseFlow = dialog.createPurchaseFlowInstance();

        // Poll until the billing connection is ready, then load the prices
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
        // The first check runs at once, and the scheduler keeps running until OfferPriceUpdate
        // shuts it down.
        service.scheduleAtFixedRate(() -> {
            if (dialog.purchaseFlow.ready) {
                dialog.handler.post(new OfferPriceUpdate(this, products, service));
            } else System.out.println("Condition is false. Checking again...");
        }, 0, 300, TimeUnit.MILLISECONDS);
    }
}
