/*
 * Keeps one in-memory copy of the duels data fetched through DuelsFetcher and hands it to callers,
 * starting a fetch when nothing is held. The lazily created singleton requests data in its
 * constructor. The loading flag holds back new requests while one is in flight. The single waiting
 * listener is notified and dropped when the request succeeds or fails.
 */
package app.data.cache;

import android.content.Context;

import com.quataren.poker.model.rpc.duel.Duels;

import app.data.remote.Callbacks;
import app.data.remote.DuelsFetcher;

public class DuelsLoader implements Callbacks.ProductsCallback {
    private static DuelsLoader instance;
    private Duels duels;
    private boolean loading;
    private Context appContext;
    private Callbacks.ProductsCallback listener;

    private DuelsLoader(Context context) {
        appContext = context.getApplicationContext();
        requestDuels();
    }

    /**
     * Returns null while nothing is loaded. In that case only the latest callback is kept,
     * replacing any earlier waiting one.
     */
    public static Duels getDuels(Context context, Callbacks.ProductsCallback callback) {
        DuelsLoader instance = getInstance(context);
        Duels duels = instance.duels;

        if (duels == null) {
            instance.listener = callback;
            instance.requestDuels();
        } else if (callback != null) {
            callback.onResult(duels);
        }

        return duels;
    }

    private static DuelsLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DuelsLoader(context);
        }

        return instance;
    }

    public static void refresh(Context context) {
        getInstance(context).requestDuels();
    }

    private void requestDuels() {
        if (loading) {
            return;
        }

        loading = true;
        DuelsFetcher.fetchDuels(appContext, this);
    }

    public void onDuelsLoaded(Duels duels) {
        loading = false;
        this.duels = duels;

        // The listener is detached before it runs, so a callback that calls getDuels again can
        // register for the next result.
        Callbacks.ProductsCallback callback = listener;
        listener = null;

        if (callback != null) {
            callback.onResult(duels);
        }
    }

    @Override
    public void onResult(Object o) {
        onDuelsLoaded((Duels) o);
    }

    @Override
    public void onFailure() {
        loading = false;

        Callbacks.ProductsCallback callback = listener;
        listener = null;

        if (callback != null) {
            callback.onFailure();
        }
    }
}
