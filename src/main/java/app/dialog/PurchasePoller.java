/*
 * Builds the dialog's billing session, then checks its ready flag every 300 ms on a single-thread
 * scheduler starting immediately. While the flag is true, each tick posts a PollCheck to the
 * dialog's main handler, until PollCheck shuts the scheduler down.
 */
package app.dialog;

import com.quataren.poker.model.rpc.product.Products;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class PurchasePoller implements Runnable {
    final Products products;
    final DailyBonusDialog owner;

    PurchasePoller(DailyBonusDialog owner, Products products) {
        this.owner = owner;
        this.products = products;
    }

    @Override
    public void run() {
        // Every run replaces the dialog's current session, so each handleProducts call gets a
        // session of its own.
        DailyBonusDialog.setBillingSession(owner, DailyBonusDialog.buildBillingSession(owner));
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        // Polls until the billing session is ready, then loads the prices on the main thread
        executor.scheduleAtFixedRate(() -> {
            // Posting repeats on every tick while the session is ready, until PollCheck succeeds
            // and shuts the executor down.
            if (DailyBonusDialog.getBillingSession(owner).ready) {
                DailyBonusDialog.getMainHandler(owner).post(new PollCheck(this, products, executor));
            } else {
                System.out.println("Condition is false. Checking again...");
            }
        }, 0, 300, TimeUnit.MILLISECONDS);
    }
}
