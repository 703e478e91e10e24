package app.data.remote;

/**
 * The answer of an RPC call: onResult with the JSON bound to its model (null for a JSON null), or
 * onFailure when no usable answer came. Both may run on a worker thread.
 */
public interface Callbacks {
    interface ProductsCallback {
        void onResult(Object result);

        void onFailure();
    }
}
