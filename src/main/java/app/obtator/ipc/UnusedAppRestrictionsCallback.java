/*
 * Declares a Binder callback type and converts an IBinder into it. A null binder gives null. A
 * binder whose local interface for DESCRIPTOR is this type gives that object directly. Any other
 * binder is wrapped in a Proxy, which only hands back the wrapped binder and sends no calls.
 */
package app.obtator.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface UnusedAppRestrictionsCallback extends IInterface {
    /**
     * Each '$' is replaced by '.' when the interface loads. The result must match the descriptor
     * the other side of the binder uses.
     */
    String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportCallback".replace('$', '.');

    abstract class Stub extends Binder implements UnusedAppRestrictionsCallback {

        /**
         * Cast an IBinder object into an UnusedAppRestrictionsCallback interface,
         * generating a proxy if needed.
         */
        public static UnusedAppRestrictionsCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(UnusedAppRestrictionsCallback.DESCRIPTOR);
            if (((iin != null) && (iin instanceof UnusedAppRestrictionsCallback))) {
                return ((UnusedAppRestrictionsCallback) iin);
            }
            return new UnusedAppRestrictionsCallback.Stub.Proxy(obj);
        }

        private static class Proxy implements UnusedAppRestrictionsCallback {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }
            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
