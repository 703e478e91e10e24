package api;

import android.net.Uri;

import com.quataren.poker.model.rpc.leaderboard.Leaderboard;

import app.data.remote.Callbacks;
import app.data.remote.RpcClient;

/**
 * The leaderboards: the whole world, the country of a user, or a region (1002 Europe, 1003 North
 * America, 1004 South America, 1005 Asia, 1006 Africa, 1007 Oceania).
 */
public class LeaderboardRequests {
    public static void requestGlobal(Callbacks.ProductsCallback callback) {
        request("leaderboard", callback);
    }

    /** The leaderboard of the country of the user with this alias. */
    public static void requestCountry(String alias, Callbacks.ProductsCallback callback) {
        request("leaderboard?user=" + Uri.encode(alias), callback);
    }

    public static void requestRegion(int region, Callbacks.ProductsCallback callback) {
        request("leaderboard?region=" + region, callback);
    }

    private static void request(String path, Callbacks.ProductsCallback callback) {
        RpcClient.fetch(null, path, null, Leaderboard.class, callback, null);
    }
}
