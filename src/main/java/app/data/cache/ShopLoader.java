/*
 * Holds one in-memory shop catalog fetched through ShopFetcher, returns it to callers and
 * prefetches its product images once it arrives. The lazily created singleton fetches in its
 * constructor, and any access that finds no shop starts another fetch. The loading flag keeps one
 * request in flight. A registered listener hears every later load or failure, not just the next
 * one, until a new call replaces it.
 */
package app.data.cache;

import android.content.Context;
import android.os.Handler;

import com.quataren.poker.model.rpc.shop.Shop;
import com.quataren.poker.model.rpc.shop.ShopProduct;

import app.data.remote.Callbacks;
import app.data.remote.ShopFetcher;
import app.image.ImageLoader;

public class ShopLoader implements Callbacks.ProductsCallback {
    private static ShopLoader instance;
    private Shop shop;
    private boolean loading;
    private Context context;
    private Callbacks.ProductsCallback listener;

    private ShopLoader(Context context) {
        this.context = context.getApplicationContext();
        fetch();
    }

    /**
     * Memory and disk are emptied and the fetcher reset before refresh. If a fetch is already in
     * flight, refresh returns early and that fetch's result becomes the new shop.
     */
    public static void clearCache(Context context) {
        DataCache.deleteShopProducts(context);
        getInstance(context).shop = null;
        ShopFetcher.reset();
        refresh(context);
    }

    private static ShopLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ShopLoader(context);
        }

        return instance;
    }

    private Shop getCachedShop() {
        if (shop == null) {
            fetch();
        }

        return shop;
    }

    public static Shop getShop(Context context) {
        return getShopWithCallback(context, null);
    }

    public static Shop getShopWithCallback(Context context, Callbacks.ProductsCallback callback) {
        ShopLoader instance = getInstance(context);
        // getCachedShop has already started a fetch when nothing is held, so the fetch below
        // usually returns early on the loading flag.
        Shop shop = instance.getCachedShop();

        if (shop == null) {
            instance.listener = callback;
            instance.fetch();
        } else if (callback != null) {
            callback.onResult(shop);
        }

        return shop;
    }

    public static boolean hasShop(Context context) {
        return getInstance(context).getCachedShop() != null;
    }

    public static void preload(Context context) {
        getInstance(context);
    }

    public static ShopProduct getVipProduct(Context context) {
        Shop shop = getInstance(context).getCachedShop();

        if (shop != null) {
            return shop.getVipProduct();
        }

        return null;
    }

    public static void refresh(Context context) {
        getInstance(context).fetch();
    }

    private void fetch() {
        if (loading) {
            return;
        }

        loading = true;
        ShopFetcher.fetchShop(context, this);
    }

    public void onShopLoaded(Shop shop) {
        // A null result is stored too, clearing any earlier shop.
        this.shop = shop;

        if (shop != null) {
            // Prefetching is posted to the main looper, so it runs on the main thread whichever
            // thread delivered the result.
            Handler handler = new Handler(context.getMainLooper());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Context appContext = context;

                    for (ShopProduct product : shop.getAllProducts()) {
                        ImageLoader.prefetch(appContext, product.imgUrl);
                    }
                }
            });
        }

        if (listener != null) {
            listener.onResult(shop);
        }

        // loading is cleared only after the listener runs, so a refresh requested from inside the
        // listener returns early.
        loading = false;
    }

    @Override
    public void onResult(Object o) {
        onShopLoaded((Shop) o);
    }

    @Override
    public void onFailure() {
        if (listener != null) {
            listener.onFailure();
        }

        loading = false;
    }
}
