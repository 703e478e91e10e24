/*
 * Binder interface for asking a remote service for install referrer details, built like an AIDL
 * stub. asInterface turns an IBinder into either an implementation in the same process or a Proxy,
 * and the Proxy turns each getInstallReferrer call into a Parcel transaction.
 */
package app.referrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerService extends IInterface {
    abstract class Stub extends Binder implements InstallReferrerService {
        private static class Proxy implements InstallReferrerService {

            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                    // A leading int says whether a Bundle follows: 1 and then the bundle, or 0
                    // alone for null. The reply is read by the same rule.
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Transaction code 1 with flags 0 is a blocking call; readException rethrows
                    // any error the remote side reported before the result is read.
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt() != 0 ? Bundle.CREATOR.createFromParcel(obtain2) : null;
                } finally {
                    // Both parcels go back to the pool even when the call throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public static InstallReferrerService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(
                    "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            // A binder from this process that already implements the interface is used directly;
            // any other binder is wrapped in a Proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof InstallReferrerService))
                    ? new Proxy(iBinder) : (InstallReferrerService) queryLocalInterface;
        }
    }

    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;
}
