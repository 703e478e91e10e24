package app.data.remote;

import android.content.Context;

import com.quataren.poker.model.rpc.product.Products;

import app.data.cache.DataCache;

/**
 * The products catalogue of the stores (chips, gold, pearls). The disk cache keeps it while its
 * version is the one the server announced (DataCache.loadProducts checks that).
 */
public class BillingLoader {
    /**
     * useCache: answer from the disk cache when it holds the current catalogue, else fetch it.
     */
    public static void loadProducts(Context context, boolean useCache, Callbacks.ProductsCallback callback) {
        if (useCache) {
            Products cached = DataCache.loadProducts(context);

            if (cached != null) {
                callback.onResult(cached);
                return;
            }
        }

        fetch(context, callback);
    }

    /** Fetches the catalogue into the cache, for a changed version. */
    public static void refresh(Context context) {
        fetch(context, null);
    }

    private static void fetch(final Context context, Callbacks.ProductsCallback callback) {
        RpcClient.fetch(context, "products", null, Products.class, callback, new RpcClient.ResultHandler<Products>() {
            @Override
            public void handle(Products products) {
                DataCache.saveProducts(context, products);
            }
        });
    }
}
