/*
 * Binder listener with one call, onChanged, whose boolean crosses the binder as an int, 1 for true
 * and 0 for false. Stub checks the token and dispatches that call. SharingChangeListenerProxy
 * encodes it for a remote binder. asInterface chooses between the local object and a proxy.
 * IBridgeService passes these binders through its register and unregister calls.
 */
package com.oplus.sharescreen.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISharingChangeListener extends IInterface {

	String DESCRIPTOR = "com.oplus.sharescreen.sdk.aidl.ISharingChangeListener";

	void onChanged(boolean sharing) throws RemoteException;

	abstract class Stub extends Binder implements ISharingChangeListener {

		public static final int TRANSACTION_onChanged = (FIRST_CALL_TRANSACTION + 0);

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISharingChangeListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// instanceof is false for null, so a binder with no local interface falls through to
			// the proxy.
			if (iin instanceof ISharingChangeListener) {
				return (ISharingChangeListener) iin;
			}
			return new SharingChangeListenerProxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
				data.enforceInterface(DESCRIPTOR);
			}
			switch (code) {
				case TRANSACTION_onChanged: {
					// Any nonzero int reads as true, which matches the 1 the proxy writes.
					boolean p1 = data.readInt() != 0;
					onChanged(p1);
					reply.writeNoException();
					return true;
				}
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		public static class SharingChangeListenerProxy implements ISharingChangeListener {

			public IBinder remote;

			public SharingChangeListenerProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onChanged(boolean sharing) throws RemoteException {
				Parcel p0 = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					p0.writeInterfaceToken(DESCRIPTOR);
					p0.writeInt(sharing ? 1 : 0);
					// Blocking call; readException then rethrows any exception the listener
					// reported.
					remote.transact(TRANSACTION_onChanged, p0, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					p0.recycle();
				}
			}
		}

	}

}
