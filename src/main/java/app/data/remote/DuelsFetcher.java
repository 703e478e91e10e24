package app.data.remote;

import android.content.Context;

import com.quataren.poker.model.rpc.duel.Duels;

import app.data.cache.DataCache;
import app.data.cache.SyncState;

/**
 * The country rivalries of the duels: from the disk cache while it holds the version the server
 * announced, else fetched and cached.
 */
public class DuelsFetcher {
    public static void fetchDuels(final Context context, Callbacks.ProductsCallback callback) {
        Duels cached = DataCache.loadDuels(context);

        if (cached != null && cached.isValid(SyncState.getDuelsVersion(context))) {
            callback.onResult(cached);
            return;
        }

        RpcClient.fetch(context, "duels", null, Duels.class, callback, new RpcClient.ResultHandler<Duels>() {
            @Override
            public void handle(Duels duels) {
                DataCache.saveDuels(context, duels);
            }
        });
    }
}
