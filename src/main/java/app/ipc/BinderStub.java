package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A superclass for binder implementations.
 */
public class BinderStub extends Binder implements IInterface {
	
	/**
	 * Registers this object under the descriptor, so an in-process caller looking up that
	 * descriptor gets this object itself.
	 */
	protected BinderStub(String descriptor) {
		attachInterface(this, descriptor);
	}
	
	@Override
	public final IBinder asBinder() {
		return this;
	}
	
	@Override
	public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// Codes above the user range go to Binder first, the others must carry this interface's token
		if (code > IBinder.LAST_CALL_TRANSACTION) {
			if (super.onTransact(code, data, reply, flags)) {
				return true;
			}
		} else {
			// Throws when the token does not match, so such a call never reaches dispatch.
			data.enforceInterface(getInterfaceDescriptor());
		}
		return dispatchTransaction(code, data, reply, flags);
	}

	/**
	 * Subclasses override this. The base version throws a NullPointerException.
	 */
	protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
		throw null;
	}

}
