// Stand-in for the device vendor's system-API wrapper com.oplusx.sysapi.app.StatusBarManagerNative:
// hands collapsing on to the plain StatusBarManager.
package com.oplusx.sysapi.app;

import android.app.ActivityThread;
import android.app.StatusBarManager;
import android.content.Context;

public class StatusBarManagerNative {

    public static void collapsePanels() {
        StatusBarManager manager = (StatusBarManager) ActivityThread.currentApplication()
                .getSystemService(Context.STATUS_BAR_SERVICE);
        if (manager != null) {
            manager.collapsePanels();
        }
    }
}
