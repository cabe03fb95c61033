/*
 * Client side of the app set service interface. requestAppSetId writes the pair and the callback
 * binder, in that order, into a request parcel headed by the interface token, then sends it as
 * transaction code 1.
 */
package app.appset;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import app.dto.StringPair;

public final class AppSetServiceProxy extends ServiceProxyBase implements IInterface {
    AppSetServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.appset.internal.IAppSetService");
    }

    public final void requestAppSetId(StringPair pair, StatusCallback callback) {
        Parcel data = this.newRequestParcel();

        ParcelUtils.writeTypedObject(data, pair);
        ParcelUtils.writeStrongInterface(data, callback);
        this.transactAndCheck(1, data);
    }
}
