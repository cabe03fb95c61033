/*
 * Base for binder proxies. newRequestParcel starts each request with the interface token.
 * transactAndCheck sends the request synchronously, rethrows any exception the remote side wrote
 * into the reply, and recycles both parcels. Callers must not touch the request parcel after
 * transactAndCheck, since it has been recycled there.
 */
package app.appset;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public class ServiceProxyBase implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected ServiceProxyBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.gms.appset.internal.IAppSetService";
    }

    protected final Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final void transactAndCheck(int code, Parcel data) {
        try {
            Parcel response = Parcel.obtain();

            try {
                // Flag 0 makes this a blocking two-way call, so the reply is filled before
                // readException inspects it.
                binder.transact(code, data, response, 0);
                response.readException();
            } finally {
                data.recycle();
                response.recycle();
            }
        } catch (Throwable undeclared) {
            // A RemoteException from transact, or the exception raised by readException, escapes
            // unchecked, so callers need no throws clause.
            throw sneakyRethrow(undeclared);
        }
    }

    // Rethrows a checked exception (such as RemoteException) without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
