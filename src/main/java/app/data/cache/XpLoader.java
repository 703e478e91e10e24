/*
 * Keeps one in-memory copy of XP data fetched through XpFetcher, hands it to callers and lets it
 * be cleared from memory and disk. The lazily created singleton fetches in its constructor, and
 * the loading flag keeps one request in flight. A single waiting listener is notified and dropped
 * when a request finishes. A clear that arrives mid-request is recorded in pendingClear, so that
 * request's outcome is discarded and a new fetch begins.
 */
package app.data.cache;

import android.content.Context;

import com.quataren.poker.model.rpc.xp.Xp;

import app.data.remote.Callbacks;
import app.data.remote.XpFetcher;

public class XpLoader implements Callbacks.ProductsCallback {
    private static XpLoader instance;
    private Xp xp;
    private boolean loading;
    private Context context;
    private Callbacks.ProductsCallback listener;
    private boolean pendingClear;

    private XpLoader(Context context) {
        this.context = context.getApplicationContext();
        fetch();
    }

    public static void clearXpCache(Context context) {
        getInstance(context).resetXp();
    }

    private void resetXp() {
        xp = null;
        DataCache.deleteXp(context);

        if (loading) {
            // The running fetch is not cancelled. Its result is discarded when it arrives, and a
            // new fetch is started then.
            pendingClear = true;
        } else {
            fetch();
        }
    }

    private static XpLoader getInstance(Context context) {
        if (instance == null) {
            instance = new XpLoader(context);
        }

        return instance;
    }

    public static Xp getXp(Context context) {
        return getXpWithCallback(context, null);
    }

    public static Xp getXpWithCallback(Context context, Callbacks.ProductsCallback callback) {
        XpLoader instance = getInstance(context);
        Xp cached = instance.xp;

        if (cached == null) {
            // When nothing is held, callers get a new empty Xp rather than null, and the real data
            // reaches the callback later.
            Xp xp = new Xp();

            instance.listener = callback;
            instance.fetch();
            return xp;
        }

        if (callback != null) {
            callback.onResult(cached);
        }

        return cached;
    }

    public static void preload(Context context) {
        getInstance(context);
    }

    public static void refresh(Context context) {
        getInstance(context).fetch();
    }

    private void fetch() {
        if (loading) {
            return;
        }

        loading = true;
        XpFetcher.fetchXp(context, this);
    }

    public void onXpLoaded(Xp xp) {
        // loading is cleared first so the resetXp call below can start its fetch. On that path the
        // listener is kept and receives the new fetch's result instead.
        loading = false;

        if (pendingClear) {
            pendingClear = false;
            resetXp();
            return;
        }

        this.xp = xp;

        Callbacks.ProductsCallback callback = listener;
        listener = null;

        if (callback != null) {
            callback.onResult(xp);
        }
    }

    @Override
    public void onResult(Object o) {
        onXpLoaded((Xp) o);
    }

    @Override
    public void onFailure() {
        loading = false;

        if (pendingClear) {
            pendingClear = false;
            resetXp();
            return;
        }

        Callbacks.ProductsCallback callback = listener;
        listener = null;

        if (callback != null) {
            callback.onFailure();
        }
    }
}
