/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing, from the old Amazon
 * Mobile App SDK, which no registry here serves): only the members the app calls. There is no
 * Amazon Appstore here, so it answers unpaid: no user id, and every purchase FAILED.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

public final class PurchasingManager {
    private static BasePurchasingObserver observer;
    private static int requestCount;

    private PurchasingManager() {
    }

    /** The observer hears onSdkAvailable(false) at once: the SDK runs, not in test mode. */
    public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        post(new Runnable() {
            @Override
            public void run() {
                purchasingObserver.onSdkAvailable(false);
            }
        });
    }

    public static String initiateGetUserIdRequest() {
        String requestId = nextRequestId();
        post(new Runnable() {
            @Override
            public void run() {
                observer.onGetUserIdResponse(new GetUserIdResponse(null));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        String requestId = nextRequestId();
        post(new Runnable() {
            @Override
            public void run() {
                observer.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null));
            }
        });
        return requestId;
    }

    private static synchronized String nextRequestId() {
        return "request-" + (++requestCount);
    }

    private static void post(Runnable answer) {
        if (observer != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}
