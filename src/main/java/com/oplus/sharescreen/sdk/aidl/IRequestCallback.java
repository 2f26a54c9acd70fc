/*
 * Binder callback with two calls: onSucceed, which takes no arguments, and onFailed, which carries
 * one int. Stub checks the token and dispatches each incoming transaction code to the matching
 * abstract method. RequestCallbackProxy encodes calls into parcels for a remote binder.
 * asInterface returns the local object when the binder is in this process and a proxy otherwise.
 * The IBridgeService stub builds one of these from the binder it receives with
 * uploadInstructionState.
 */
package com.oplus.sharescreen.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRequestCallback extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.sharescreen.sdk.aidl.IRequestCallback";

    void onSucceed() throws RemoteException;

    void onFailed(int code) throws RemoteException;

    abstract class Stub extends Binder implements IRequestCallback {
        /**
         * Proxy and stub share these two codes. The int argument of onFailed is the only payload
         * either call carries.
         */
        public static final int TRANSACTION_onSucceed = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_onFailed = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Lets queryLocalInterface find this object, so in-process callers reach it without
            // marshaling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRequestCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A null result from queryLocalInterface fails both tests, so any binder that is not
            // local gets a proxy.
            if (iin != null && iin instanceof IRequestCallback) {
                return (IRequestCallback) iin;
            }
            return new RequestCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry the token; INTERFACE_TRANSACTION is answered without
            // reading one.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_onSucceed: {
                    onSucceed();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFailed: {
                    // The int is read straight after the token, where the proxy wrote it.
                    int p0 = data.readInt();
                    onFailed(p0);
                    reply.writeNoException();
                    return true;
                }
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Codes other than the two calls and the descriptor query go to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class RequestCallbackProxy implements IRequestCallback {
            /**
             * Target of every transact; asBinder returns it so callers can compare or link to the
             * remote object.
             */
            public IBinder remote;

            public RequestCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSucceed() throws RemoteException {
                Parcel p0 = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    p0.writeInterfaceToken(DESCRIPTOR);
                    // flags 0 makes a blocking two-way call, so readException can rethrow a
                    // failure raised by the receiver.
                    remote.transact(TRANSACTION_onSucceed, p0, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both pooled parcels even when the call throws.
                    reply.recycle();
                    p0.recycle();
                }
            }

            @Override
            public void onFailed(int code) throws RemoteException {
                Parcel p0 = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    p0.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token, in the position the stub reads it from.
                    p0.writeInt(code);
                    remote.transact(TRANSACTION_onFailed, p0, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    p0.recycle();
                }
            }
        }
    }
}
