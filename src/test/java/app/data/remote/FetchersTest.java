/*
 * Checks what a fetcher's callback receives in three cases: the server cannot be reached, the
 * server sends truncated JSON, or a cached copy can answer instead of the server. Before each test
 * a fresh GameServer is started and /hello is routed. StandInRpc.pointAt then writes the server's
 * addresses into the default preferences and clears the in-memory caches an earlier test left
 * behind. The server is stopped after each test. Each answer is caught by a StandInRpc.Answer,
 * whose await waits up to 15 seconds and fails the test if nothing comes.
 */
package app.data.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.quataren.poker.model.rpc.product.Products;
import com.quataren.poker.model.rpc.xp.Xp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import app.data.cache.DataCache;
import standin.GameServer;

/**
 * The fetchers against the stand-in server: what a caller hears when the server is down or answers
 * with broken JSON, and when the disk cache answers instead of the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchersTest {
    private Application app;
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = GameServer.start(0, 0);
        // The hello announces what the prefs already hold: no loader refreshes meanwhile.
        server.route("/hello", r -> new GameServer.Json(
                "{\"bom\":false,\"modified\":{\"avatar\":0,\"duels\":0,\"flag\":0,\"products\":2,\"shop\":0,\"xp\":0}}"));
        // Has to run after the /hello route is set and before any fetch, because it re-inits
        // RpcClient and resets the loaders' singletons.
        StandInRpc.pointAt(app, server);
    }

    @After
    public void stopServer() {
        // Stopping the server here lets the next test start its own server with fresh routes.
        server.stop();
    }

    @Test
    public void serverDownGivesOnFailure() throws Exception {
        // This port is bound and then released at once by try-with-resources, so nothing listens
        // on it when the hello goes out.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Replaces the base URL that pointAt stored; commit writes synchronously, so the fetch
        // reads the closed port.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(RpcClient.PREF_BASE_URL, "http://127.0.0.1:" + closedPort + "/").commit();

        StandInRpc.Answer answer = new StandInRpc.Answer();
        VersionFetcher.fetchHello(answer);
        // assertSame works here because FAILED is the single object that onFailure puts into the
        // queue.
        assertSame(StandInRpc.FAILED, answer.await());
    }

    @Test
    public void brokenJsonGivesOnFailureAndCachesNothing() throws Exception {
        // The JSON ends inside the first level object, so it cannot be parsed.
        server.route("/xp", r -> new GameServer.Json("{\"version_id\": 1, \"levels\": [{\"id\": "));

        StandInRpc.Answer answer = new StandInRpc.Answer();
        XpFetcher.fetchXp(app, answer);
        assertSame(StandInRpc.FAILED, answer.await());
        // A body that fails to parse leaves nothing in the disk cache.
        assertNull(DataCache.loadXp(app));
    }

    @Test
    public void cachedProductsAnswerOnlyForTheAnnouncedVersion() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        server.route("/products", r -> {
            requests.incrementAndGet();
            return new GameServer.Json("{\"campaign_text\":\"\",\"version_id\":2,\"products\":[]}");
        });
        // Stores 2 under v_cc, the same number /hello gives for products, while the disk cache
        // holds version 1.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("v_cc", 2).commit();
        Products old = new Products();
        old.versionId = 1;
        DataCache.saveProducts(app, old);

        StandInRpc.Answer first = new StandInRpc.Answer();
        BillingLoader.loadProducts(app, true, first);
        assertEquals(2, ((Products) first.await()).versionId);
        // Exactly one request was made, so the cached version 1 was not accepted for the announced
        // 2.
        assertEquals(1, requests.get());

        StandInRpc.Answer second = new StandInRpc.Answer();
        BillingLoader.loadProducts(app, true, second);
        assertEquals(2, ((Products) second.await()).versionId);
        // The count is still 1, so the second load was answered with version 2 without asking the
        // server again.
        assertEquals(1, requests.get());
    }
}
