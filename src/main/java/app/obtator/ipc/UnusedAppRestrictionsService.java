/*
 * Declares a Binder service whose Stub receives incoming transactions, checks the interface token,
 * and turns the one supported call into registerCallback with the sender's callback binder. The
 * Stub attaches itself under DESCRIPTOR, so a same-process lookup can return it directly.
 */
package app.obtator.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UnusedAppRestrictionsService extends IInterface {
    String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportService".replace('$', '.');

    abstract class Stub extends Binder implements UnusedAppRestrictionsService {
        public Stub() {
            this.attachInterface(this, UnusedAppRestrictionsService.DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            java.lang.String descriptor = UnusedAppRestrictionsService.DESCRIPTOR;
            // Only the call-code range is checked. enforceInterface throws if the parcel's token
            // does not match the descriptor.
            if ((code >= IBinder.FIRST_CALL_TRANSACTION) && (code <= IBinder.LAST_CALL_TRANSACTION)) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                // No reply is written for this call. The callback is null if the sender passed a
                // null binder.
                case IBinder.FIRST_CALL_TRANSACTION:
                    UnusedAppRestrictionsCallback callback;
                    callback = UnusedAppRestrictionsCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(callback);
                    return true;
            }
            // Any other code falls back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    void registerCallback(UnusedAppRestrictionsCallback callback);
}
