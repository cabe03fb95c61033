/*
 * Client-side base for binder calls. A subclass gets a parcel already stamped with the
 * descriptor's interface token from newRequestParcel, writes its arguments, and sends it with
 * transact for one-way calls or with transactAndReadException for calls that wait for a reply.
 * Both send methods recycle the data parcel, so callers must not use it afterwards.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import lombok.SneakyThrows;

public class AidlProxy implements IInterface {
	
	private final IBinder binder;
	private final String descriptor;

	protected AidlProxy(IBinder binder, String descriptor) {
		this.binder = binder;
		this.descriptor = descriptor;
	}
	
	/**
	 * Sends a one-way transaction with the method id as its code and recycles the parcel afterwards.
	 */
	@SneakyThrows
	protected final void transact(int methodId, Parcel parcel) {
		try {
			binder.transact(methodId, parcel, null, IBinder.FLAG_ONEWAY);
		} finally {
			parcel.recycle();
		}
	}
	
	protected final Parcel newRequestParcel() {
		Parcel parcel = Parcel.obtain();
		parcel.writeInterfaceToken(descriptor);
		return parcel;
	}

	@Override
	public final IBinder asBinder() {
		return binder;
	}
	
	/**
	 * Blocking call: readException rethrows any exception the remote side wrote into the reply.
	 * The finally block recycles both parcels even when transact throws.
	 */
	protected final void transactAndReadException(int methodId, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			binder.transact(methodId, data, reply, 0);
			reply.readException();
		} finally {
			data.recycle();
			reply.recycle();
		}
	}
	
}
