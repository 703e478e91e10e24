package rpc;

import android.content.Context;

import com.quataren.poker.model.rpc.duel.DuelStats;

import app.data.remote.Callbacks;
import app.data.remote.RpcClient;

/**
 * The duel statistics of a country. The last stats fetched stay in memory while fresh (two
 * minutes).
 */
public class DuelsFetcher {
    private static DuelStats stats;
    private static int statsCountryId;

    /**
     * Returns the fresh stats of the country from memory; otherwise starts a fetch, whose result
     * reaches onResult, and returns null.
     */
    public static synchronized DuelStats fetch(Context context, Callbacks.ProductsCallback callback, final int countryId) {
        if (stats != null && statsCountryId == countryId && stats.isFresh()) {
            return stats;
        }

        RpcClient.fetch(context, "duel_stats?country=" + countryId, null, DuelStats.class, callback,
                new RpcClient.ResultHandler<DuelStats>() {
                    @Override
                    public void handle(DuelStats result) {
                        synchronized (DuelsFetcher.class) {
                            stats = result;
                            statsCountryId = countryId;
                        }
                    }
                });
        return null;
    }
}
