/*
 * Decodes incoming callback transactions. Code 1 reads a Status and then a LabeledCount, in that
 * order, and passes both to onResult. Any other code returns false, so the call is reported as
 * unhandled.
 */
package app.appset;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

import app.dto.LabeledCount;

public abstract class StatusCallbackStub extends CallbackStub implements StatusCallback {
    public StatusCallbackStub() {
        super("com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            this.onResult(ParcelUtils.readTypedObject(data, Status.CREATOR), ParcelUtils.readTypedObject(data, LabeledCount.CREATOR));
            return true;
        } else {
            return false;
        }
    }
}
