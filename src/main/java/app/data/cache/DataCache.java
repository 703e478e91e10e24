/*
 * Stores server data sets in app-private files and reads them back, wrapping each saved object in
 * an entry stamped with its save time that expires after thirty days. Every save and every load
 * funnels into saveFile or loadFile, which hold one class-wide lock around the FileStorage call.
 * Loads never throw: a missing, unreadable, expired or wrongly typed file comes back as null.
 * Products get one extra check against the catalog version held by SyncState.
 */
package app.data.cache;

import android.content.Context;

import com.quataren.poker.model.rpc.duel.Duels;
import com.quataren.poker.model.rpc.product.Products;
import com.quataren.poker.model.rpc.shop.Shop;
import com.quataren.poker.model.rpc.xp.Xp;

import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.locks.ReentrantLock;

public abstract class DataCache {
    private static final ReentrantLock LOCK = new ReentrantLock();

    public static Duels loadDuels(Context context) {
        try {
            // A cast failure here, or a ClassCastException thrown inside loadFile, lands in the
            // catch and yields null.
            return (Duels) loadFile(context, "duels.dat");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Products loadProducts(Context context) {
        try {
            Products products = (Products) loadFile(context, "products.dat");

            try {
                // Reading the version creates the SyncState singleton on first use, which also
                // starts its network fetch.
                int cachedVersion = SyncState.getCcVersion(context);

                // If loadFile gave null (missing or expired file), this call throws and the inner
                // catch returns that null. Products that fail the version check are deleted, so
                // the next load misses cleanly.
                if (products.isValid(cachedVersion)) {
                    return products;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return products;
            }

            FileStorage.deleteFile(context, "products.dat");
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Shop loadShopProducts(Context context) {
        try {
            return (Shop) loadFile(context, "shop_products.dat");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Xp loadXp(Context context) {
        try {
            return (Xp) loadFile(context, "xp.dat");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static Serializable loadFile(Context context, String fileName) {
        LOCK.lock();

        try {
            // A missing file makes openFileInput throw an IOException, giving null. A file holding
            // something other than a CacheEntry throws ClassCastException, which passes to the
            // caller's catch.
            CacheEntry fileData = (CacheEntry) FileStorage.readObject(context, fileName);

            // Expired entries give null but stay on disk until they are overwritten or deleted.
            if (fileData != null && fileData.isFresh()) {
                return fileData.data;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            LOCK.unlock();
        }

        return null;
    }

    public static void saveDuels(Context context, Duels duels) {
        saveFile(context, duels, "duels.dat");
    }

    public static void saveProducts(Context context, Products products) {
        saveFile(context, products, "products.dat");
    }

    public static void saveShop(Context context, Shop shop) {
        saveFile(context, shop, "shop_products.dat");
    }

    public static void saveXp(Context context, Xp xp) {
        saveFile(context, xp, "xp.dat");
    }

    private static void saveFile(Context context, Serializable data, String fileName) {
        LOCK.lock();

        try {
            CacheEntry entry = new CacheEntry();

            entry.data = data;
            entry.timestamp = System.currentTimeMillis();

            // FileStorage swallows write failures, so a failed save goes unreported.
            FileStorage.writeObject(context, fileName, entry);
        } finally {
            LOCK.unlock();
        }
    }

    public static void deleteProducts(Context context) {
        LOCK.lock();

        try {
            FileStorage.deleteFile(context, "products.dat");
        } finally {
            LOCK.unlock();
        }
    }

    public static void deleteShopProducts(Context context) {
        LOCK.lock();

        try {
            FileStorage.deleteFile(context, "shop_products.dat");
        } finally {
            LOCK.unlock();
        }
    }

    public static void deleteXp(Context context) {
        LOCK.lock();

        try {
            FileStorage.deleteFile(context, "xp.dat");
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * The wrapper written to disk, so data must itself be Serializable. Example: isFresh allows
     * ages below 2592000000 ms, which is 30 × 86,400,000.
     */
    private static class CacheEntry implements Serializable {
        public Serializable data;
        public long timestamp;

        public boolean isFresh() {
            // entries expire after 30 days
            return System.currentTimeMillis() - timestamp < 2592000000L;
        }
    }

    private static final String[] FILE_NAMES = {
            "products.dat",
            "xp.dat",
            "duels.dat",
            "duel_stats.dat",
            "shop_products.dat"
    };
}
