package app.data.remote;

import android.content.Context;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.GameServer;

/**
 * For the tests of the HTTP side: points the app's settings at a stand-in server, forgets what the
 * process-wide caches of an earlier test kept, and catches an RPC callback's answer.
 */
public final class StandInRpc {
    /** What onFailure gives in Answer. */
    public static final Object FAILED = "onFailure";

    private StandInRpc() {
    }

    /** Base URL, terms URL and socket address of the stand-in; fresh caches in memory. */
    public static void pointAt(Context context, GameServer server) throws Exception {
        String http = "http://127.0.0.1:" + server.getHttpPort() + "/";
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(RpcClient.PREF_BASE_URL, http)
                .putString("terms_url", http + "terms.txt")
                .putString("server_host", "127.0.0.1")
                .putInt("server_port", server.getPort())
                .commit();
        RpcClient.init(context);
        clear("app.data.cache.SyncState", "instance");
        clear("app.data.cache.ShopLoader", "instance");
        clear("app.data.cache.XpLoader", "instance");
        clear("app.data.cache.DuelsLoader", "instance");
        clear("app.data.remote.ShopFetcher", "shop");
        clear("rpc.DuelsFetcher", "stats");
    }

    private static void clear(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A callback that keeps its one answer: the result, or FAILED. */
    public static final class Answer implements Callbacks.ProductsCallback {
        private final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();

        @Override
        public void onResult(Object result) {
            answers.add(result);
        }

        @Override
        public void onFailure() {
            answers.add(FAILED);
        }

        public Object await() throws InterruptedException {
            Object answer = answers.poll(15, TimeUnit.SECONDS);
            if (answer == null) {
                throw new AssertionError("no answer in 15 s");
            }
            return answer;
        }
    }
}
