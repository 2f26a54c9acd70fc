/*
 * Binder interface with seven calls: two return an int, three send a Bundle (one of them also a
 * callback binder), and two pass a listener binder. Stub is the receiving side: onTransact checks
 * the interface token, reads arguments for each transaction code, calls the abstract method and
 * writes a no-exception header plus any result. BridgeServiceProxy is the calling side and mirrors
 * that order exactly: token, arguments, transact, readException, result. asInterface decides
 * whether a caller gets the in-process object or a proxy. ParcelHelper frames nullable Parcelables
 * with a presence int, which both sides must read and write in the same position.
 */
package com.oplus.sharescreen.sdk.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IBridgeService extends IInterface {
	/**
	 * Every proxy call writes this token and onTransact checks it. If the strings differ,
	 * enforceInterface rejects the call.
	 */
	public static final String DESCRIPTOR = "com.oplus.sharescreen.sdk.aidl.IBridgeService";

	int getSharingStatus() throws RemoteException;

	int getPrivacyState() throws RemoteException;

	void uploadInstructionState(Bundle data, IRequestCallback cb) throws RemoteException;

	void switchToPrivacy(Bundle info) throws RemoteException;

	void switchToInCalling(Bundle info) throws RemoteException;

	void registerSharingChangeListener(ISharingChangeListener l) throws RemoteException;

	void unregisterSharingChangeListener(ISharingChangeListener l) throws RemoteException;

	abstract class Stub extends Binder implements IBridgeService {
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order and are shared by
		 * proxy and stub. A peer using different numbers would reach the wrong method.
		 */
		public static final int TRANSACTION_getSharingStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);
		public static final int TRANSACTION_getPrivacyState = (IBinder.FIRST_CALL_TRANSACTION + 1);
		public static final int TRANSACTION_uploadInstructionState = (IBinder.FIRST_CALL_TRANSACTION + 2);
		public static final int TRANSACTION_switchToPrivacy = (IBinder.FIRST_CALL_TRANSACTION + 3);
		public static final int TRANSACTION_switchToInCalling = (IBinder.FIRST_CALL_TRANSACTION + 4);
		public static final int TRANSACTION_registerSharingChangeListener = (IBinder.FIRST_CALL_TRANSACTION + 5);
		public static final int TRANSACTION_unregisterSharingChangeListener = (IBinder.FIRST_CALL_TRANSACTION + 6);

		public Stub() {
			// Registering under DESCRIPTOR makes queryLocalInterface on this binder return the
			// object itself, so same-process callers skip parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IBridgeService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A match means the binder lives in this process, so its object is used directly with
			// no marshaling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IBridgeService) {
				return (IBridgeService) iin;
			}
			// Any other binder is wrapped in a proxy that turns each call into a transact.
			return new BridgeServiceProxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Only user call codes carry the token. System codes such as INTERFACE_TRANSACTION are
			// handled without reading it.
			if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
				data.enforceInterface(DESCRIPTOR);
			}
			switch (code) {
				case TRANSACTION_getSharingStatus: {
					int p1 = getSharingStatus();
					reply.writeNoException();
					reply.writeInt(p1);
					return true;
				}
				case TRANSACTION_getPrivacyState: {
					int p1 = getPrivacyState();
					reply.writeNoException();
					reply.writeInt(p1);
					return true;
				}
				case TRANSACTION_uploadInstructionState: {
					// Reads mirror the proxy's writes: first the Bundle frame (0 means null), then
					// the callback binder.
					Bundle p1 = (Bundle) ParcelHelper.readParcelableRaw(data, Bundle.CREATOR);
					// A null binder yields a null callback, because asInterface returns null for
					// null.
					IRequestCallback p2 = IRequestCallback.Stub.asInterface(data.readStrongBinder());
					uploadInstructionState(p1, p2);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_switchToPrivacy: {
					Bundle p1 = (Bundle) ParcelHelper.readParcelableRaw(data, Bundle.CREATOR);
					switchToPrivacy(p1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_switchToInCalling: {
					Bundle p1 = (Bundle) ParcelHelper.readParcelableRaw(data, Bundle.CREATOR);
					switchToInCalling(p1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_registerSharingChangeListener: {
					ISharingChangeListener p1 = ISharingChangeListener.Stub.asInterface(data.readStrongBinder());
					registerSharingChangeListener(p1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_unregisterSharingChangeListener: {
					ISharingChangeListener p1 = ISharingChangeListener.Stub.asInterface(data.readStrongBinder());
					unregisterSharingChangeListener(p1);
					reply.writeNoException();
					return true;
				}
				// Descriptor queries are answered with the interface name alone, with no exception
				// header.
				case IBinder.INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
			}
			// Codes not listed above fall through to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		public static class BridgeServiceProxy implements IBridgeService {
			/**
			 * The binder that every transact goes to; asBinder returns this same object.
			 */
			public IBinder remote;

			public BridgeServiceProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public int getSharingStatus() throws RemoteException {
				// Both parcels come from the pool and are recycled in finally, so they go back
				// even when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getSharingStatus, data, reply, 0);
					// readException rethrows an exception reported by the stub; otherwise it
					// consumes the header, and the int written after it is read next.
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getPrivacyState() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getPrivacyState, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void uploadInstructionState(Bundle data, IRequestCallback cb) throws RemoteException {
				Parcel p0 = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					p0.writeInterfaceToken(DESCRIPTOR);
					// A null Bundle is sent as a lone 0, which readParcelable on the stub side
					// turns back into null.
					ParcelHelper.writeParcelableRaw(p0, data, 0);
					// A null callback goes out as a null binder and reaches the implementation as
					// null.
					p0.writeStrongInterface(cb);
					remote.transact(TRANSACTION_uploadInstructionState, p0, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					p0.recycle();
				}
			}

			@Override
			public void switchToPrivacy(Bundle info) throws RemoteException {
				Parcel p0 = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					p0.writeInterfaceToken(DESCRIPTOR);
					ParcelHelper.writeParcelableRaw(p0, info, 0);
					remote.transact(TRANSACTION_switchToPrivacy, p0, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					p0.recycle();
				}
			}

			@Override
			public void switchToInCalling(Bundle info) throws RemoteException {
				Parcel p0 = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					p0.writeInterfaceToken(DESCRIPTOR);
					ParcelHelper.writeParcelableRaw(p0, info, 0);
					remote.transact(TRANSACTION_switchToInCalling, p0, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					p0.recycle();
				}
			}

			@Override
			public void registerSharingChangeListener(ISharingChangeListener l) throws RemoteException {
				Parcel p0 = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					p0.writeInterfaceToken(DESCRIPTOR);
					p0.writeStrongInterface(l);
					remote.transact(TRANSACTION_registerSharingChangeListener, p0, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					p0.recycle();
				}
			}

			@Override
			public void unregisterSharingChangeListener(ISharingChangeListener l) throws RemoteException {
				Parcel p0 = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					p0.writeInterfaceToken(DESCRIPTOR);
					p0.writeStrongInterface(l);
					remote.transact(TRANSACTION_unregisterSharingChangeListener, p0, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					p0.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}
		}
	}

	/**
	 * Presence framing for nullable Parcelables: a 1 followed by the object's own fields, or a
	 * single 0 for null.
	 */
	class ParcelHelper {
		public static <T> T readParcelable(Parcel in, Parcelable.Creator<T> c) {
			T val = null;
			int p = in.readInt();
			// Any nonzero flag counts as present, and the creator then reads the fields that
			// follow it in the parcel.
			if (p != 0) {
				val = c.createFromParcel(in);
			}
			return val;
		}

		public static <T extends Parcelable> void writeParcelable(Parcel to, T data, int flags) {
			if (data != null) {
				to.writeInt(1);
				data.writeToParcel(to, flags);
			} else {
				to.writeInt(0);
			}
		}

		/**
		 * Untyped entry point, used with Bundle.CREATOR, whose result callers cast.
		 */
		public static Object readParcelableRaw(Parcel in, Parcelable.Creator c) {
			return readParcelable(in, c);
		}

		/**
		 * Produces the same framing as writeParcelable, accepting any Parcelable without a type
		 * parameter.
		 */
		public static void writeParcelableRaw(Parcel to, Parcelable data, int flags) {
			if (data != null) {
				to.writeInt(1);
				data.writeToParcel(to, flags);
			} else {
				to.writeInt(0);
			}
		}
	}
}
