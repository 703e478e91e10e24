package app.data.remote;

import android.content.Context;

import com.quataren.poker.model.rpc.shop.Shop;

import app.data.cache.DataCache;
import app.data.cache.SyncState;

/**
 * The shop catalogue: from memory or the disk cache while it holds the version the server
 * announced, else fetched and cached in both.
 */
public class ShopFetcher {
    private static Shop shop;

    public static void fetchShop(final Context context, Callbacks.ProductsCallback callback) {
        Shop cached = shop != null ? shop : DataCache.loadShopProducts(context);

        if (cached != null && cached.isValid(SyncState.getShopVersion(context))) {
            shop = cached;
            callback.onResult(cached);
            return;
        }

        RpcClient.fetch(context, "shop", null, Shop.class, callback, new RpcClient.ResultHandler<Shop>() {
            @Override
            public void handle(Shop result) {
                shop = result;
                DataCache.saveShop(context, result);
            }
        });
    }

    /** Forgets the copy in memory, so the next fetch reads the disk cache or the server. */
    public static void reset() {
        shop = null;
    }
}
