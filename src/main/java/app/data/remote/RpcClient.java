package app.data.remote;

import android.content.Context;
import android.preference.PreferenceManager;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP side of the RPC calls: every path is read under one base URL, the default
 * SharedPreferences "rpc_base_url" (DEFAULT_BASE_URL when unset), and every answer is JSON bound
 * with Jackson 1.x. Calls run on worker threads.
 */
public final class RpcClient {
    public static final String PREF_BASE_URL = "rpc_base_url";
    public static final String DEFAULT_BASE_URL = "http://poker.example/rpc/";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static Context appContext;

    /** Something to do with a result before the callback hears of it, such as caching it. */
    public interface ResultHandler<T> {
        void handle(T result);
    }

    private RpcClient() {
    }

    /** Keeps the application context for the calls that are made without one. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    static String getBaseUrl(Context context) {
        if (context != null) {
            init(context);
        }
        if (appContext == null) {
            return DEFAULT_BASE_URL;
        }
        return PreferenceManager.getDefaultSharedPreferences(appContext).getString(PREF_BASE_URL, DEFAULT_BASE_URL);
    }

    /**
     * GETs the path, or POSTs the form when there is one, and binds the answer to type. Failing to
     * connect, an HTTP error status or JSON that does not bind calls onFailure; otherwise handler
     * (if any) and then onResult get the bound object. A null callback hears nothing.
     */
    public static <T> void fetch(Context context, String path, final String form, final Class<T> type,
                          final Callbacks.ProductsCallback callback, final ResultHandler<T> handler) {
        final String url = getBaseUrl(context) + path;

        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = request(url, form, type);
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }
                if (handler != null && result != null) {
                    handler.handle(result);
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    private static <T> T request(String url, String form, Class<T> type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return MAPPER.readValue(in, type);
            }
        } finally {
            connection.disconnect();
        }
    }
}
