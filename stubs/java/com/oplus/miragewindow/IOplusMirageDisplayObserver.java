// Stand-in for the device vendor's binder interface com.oplus.miragewindow.IOplusMirageDisplayObserver:
// the callbacks of the mirage-window (app cast) service. Stub is the local binder a client extends.
package com.oplus.miragewindow;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusMirageDisplayObserver extends IInterface {

    void onMirageDisplayToastEvent(int event, int displayId, Bundle bundle);

    void onMirageDisplayTopActivityUidChanged(int topActivityUid, int mirageDisplayId);

    void onMirageDisplayExit(int reason);

    void onMirageDisplayConfigChanged(OplusMirageDisplayCastInfo castInfo, int mirageDisplayId);

    void onMirageDisplayCastSuccess(OplusMirageDisplayCastInfo castInfo, int mirageDisplayId);

    void onMirageDisplayCastFailed(int reason);

    abstract class Stub extends Binder implements IOplusMirageDisplayObserver {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
