// Stand-in for the device vendor's binder interface com.oplus.app.ISecurityPageController, through
// which the OS tells an app whether a security page (password entry, payment, ...) is in front.
// Stub is the local binder a client extends; both callbacks do nothing unless overridden.
package com.oplus.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISecurityPageController extends IInterface {

    void onSecurityPageFlagChanged(boolean isSecurity);

    void onSecurityPageFlagChangedForDisplay(boolean isSecurity, int displayId);

    abstract class Stub extends Binder implements ISecurityPageController {

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void onSecurityPageFlagChanged(boolean isSecurity) {
        }

        @Override
        public void onSecurityPageFlagChangedForDisplay(boolean isSecurity, int displayId) {
        }
    }
}
