// Stand-in for the device vendor's com.oplus.miragewindow.OplusMirageDisplayCastInfo: the start
// parameters of a cast, as the mirage-window manager stand-in passes them to its observers.
package com.oplus.miragewindow;

import android.os.Bundle;

public class OplusMirageDisplayCastInfo {

    private final Bundle options;

    OplusMirageDisplayCastInfo(Bundle options) {
        this.options = options;
    }

    @Override
    public String toString() {
        return "OplusMirageDisplayCastInfo" + options;
    }
}
