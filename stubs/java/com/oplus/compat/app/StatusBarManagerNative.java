// Stand-in for the device vendor's compat wrapper com.oplus.compat.app.StatusBarManagerNative:
// hands collapsing on to the plain StatusBarManager given.
package com.oplus.compat.app;

import android.app.StatusBarManager;

public class StatusBarManagerNative {

    public static void collapsePanels(StatusBarManager manager) {
        manager.collapsePanels();
    }
}
