/*
 * Binder base for callbacks the service calls into. onTransact lets Binder handle codes above
 * LAST_CALL_TRANSACTION first, checks the interface token on ordinary call codes, and then hands
 * the parcel to dispatchTransaction, which subclasses override to decode their calls.
 */
package app.appset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class CallbackStub extends Binder implements IInterface {
    protected CallbackStub(String descriptor) {
        this.attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }

    public final IBinder asBinder() {
        return this;
    }

    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are left to Binder itself first. Only codes it
        // declines fall through to dispatch.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // On a token mismatch, enforceInterface throws before any argument is read from the
            // parcel.
            data.enforceInterface(this.getInterfaceDescriptor());
        }

        return this.dispatchTransaction(code, data, reply, flags);
    }
}
