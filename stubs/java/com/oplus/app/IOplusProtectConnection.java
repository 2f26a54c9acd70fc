// Stand-in for the device vendor's binder interface com.oplus.app.IOplusProtectConnection: the
// result callback of OplusHansFreezeManager.keepBackgroundRunning. Stub is the local binder a client
// extends.
package com.oplus.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusProtectConnection extends IInterface {

    void onSuccess();

    void onError(int reason);

    void onTimeout();

    abstract class Stub extends Binder implements IOplusProtectConnection {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
