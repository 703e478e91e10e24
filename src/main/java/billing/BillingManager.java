package billing;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One Play billing connection for a set of in-app products. create() starts connecting; ready turns
 * true once the connection attempt has finished, whether Play billing answered or not. Without Play
 * billing the client stays disconnected: its queries answer with empty lists and startPurchase
 * returns false.
 */
public class BillingManager implements BillingClientStateListener, PurchasesUpdatedListener {
    public final BillingClient client;
    public volatile boolean ready;
    private final List<String> autoConsumeIds;
    private final BillingListener listener;
    private Runnable pendingPurchase;

    private BillingManager(Application application, String[] autoConsumeIds, BillingListener listener) {
        this.autoConsumeIds = autoConsumeIds != null ? Arrays.asList(autoConsumeIds) : Collections.<String>emptyList();
        this.listener = listener;
        client = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        client.startConnection(this);
    }

    /**
     * The products are queried per purchase, so the id lists only name what is bought; purchases of
     * autoConsumeIds are consumed once completed, so they can be bought again.
     */
    public static BillingManager create(Application application, String[] inAppIds, String[] subscriptionIds,
                                        String[] autoConsumeIds, BillingListener listener) {
        return new BillingManager(application, autoConsumeIds, listener);
    }

    /**
     * Opens Play's purchase screen for the product, once connected. Returns false when the
     * connection attempt has finished without Play billing, so nothing can be bought.
     */
    public synchronized boolean startPurchase(final Activity activity, final String productId) {
        if (ready && !client.isReady()) {
            return false;
        }
        pendingPurchase = new Runnable() {
            @Override
            public void run() {
                launchBillingFlow(activity, productId);
            }
        };
        if (ready) {
            runPendingPurchase();
        }
        return true;
    }

    private synchronized void runPendingPurchase() {
        if (pendingPurchase != null && client.isReady()) {
            pendingPurchase.run();
        }
        pendingPurchase = null;
    }

    private void launchBillingFlow(final Activity activity, String productId) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        client.queryProductDetailsAsync(params, (result, details) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty()) {
                return;
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(details.get(0))
                            .build()))
                    .build();
            activity.runOnUiThread(() -> client.launchBillingFlow(activity, flowParams));
        });
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        ready = true;
        runPendingPurchase();
    }

    @Override
    public void onBillingServiceDisconnected() {
        ready = true;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            if (autoConsumeIds.containsAll(purchase.getProducts())) {
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        (consumeResult, token) -> { });
            }
            if (listener != null) {
                listener.onPurchaseCompleted(purchase);
            }
        }
    }

    public interface BillingListener {
        void onPurchaseCompleted(Purchase purchase);
    }
}
