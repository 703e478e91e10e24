package app.data.remote;

import android.content.Context;

import com.quataren.poker.model.rpc.xp.Xp;

import app.data.cache.DataCache;
import app.data.cache.SyncState;

/**
 * The XP levels and achievements: from the disk cache while it holds the version the server
 * announced, else fetched and cached.
 */
public class XpFetcher {
    public static void fetchXp(final Context context, Callbacks.ProductsCallback callback) {
        Xp cached = DataCache.loadXp(context);

        if (cached != null && cached.isValid(SyncState.getXpVersion(context))) {
            callback.onResult(cached);
            return;
        }

        RpcClient.fetch(context, "xp", null, Xp.class, callback, new RpcClient.ResultHandler<Xp>() {
            @Override
            public void handle(Xp xp) {
                DataCache.saveXp(context, xp);
            }
        });
    }
}
