package app.data.remote;

import com.quataren.poker.model.rpc.RpcHello;

/**
 * The hello call: the server's content versions, whether bom is on and the survey address.
 */
public class VersionFetcher {
    public static void fetchHello(Callbacks.ProductsCallback callback) {
        RpcClient.fetch(null, "hello", null, RpcHello.class, callback, null);
    }
}
