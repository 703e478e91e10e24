/*
 * Writes user traits and app events as debug log lines under the one tag "analytics". Gender and
 * age go through the shared instance that getInstance returns. The other events use static methods
 * that need no instance. Each line is the event's name followed by any detail.
 */
package analytics;

import android.content.Context;
import android.util.Log;

import com.quataren.poker.model.rpc.product.Product;
import com.quataren.poker.model.rpc.shop.ShopProduct;

/**
 * Purchase, share and profile events. Nothing is sent anywhere: they go to the log.
 */
public class AnalyticsLogger {
    private static final String TAG = "analytics";
    private static AnalyticsLogger instance;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance: the first
     * call creates it, and every later call returns that same object.
     */
    public static synchronized AnalyticsLogger getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsLogger();
        }
        return instance;
    }

    public void setMale(Context context, boolean male) {
        Log.d(TAG, "user gender " + (male ? "male" : "female"));
    }

    public void setAge(Context context, int age) {
        Log.d(TAG, "user age " + age);
    }

    /** The not-enough-chips dialog sent the user to Get chips. */
    public static void logEvent(Context context) {
        Log.d(TAG, "get_chips_from_not_enough_chips");
    }

    public static void logProductSelected(Context context, String productName) {
        Log.d(TAG, "product_selected " + productName);
    }

    public static void logChipsPurchase(Context context, Product product) {
        // The product is joined to the text by string concatenation, so the line shows whatever
        // its toString gives.
        Log.d(TAG, "chips_purchase " + product);
    }

    public static void logGoldPurchase(Context context, Product product) {
        Log.d(TAG, "gold_purchase " + product);
    }

    public static void logAvatarPurchase(Context context, ShopProduct product) {
        Log.d(TAG, "avatar_purchase " + product);
    }

    public static void logVipPurchase(Context context) {
        Log.d(TAG, "vip_purchase");
    }

    public static void logShare(Context context) {
        Log.d(TAG, "share");
    }
}
