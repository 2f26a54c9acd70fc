// Stand-in for the device vendor's system-API wrapper com.oplusx.sysapi.app.AppOpsManagerNative:
// hands the mode change on to the plain AppOpsManager (which needs the system's permission to act).
package com.oplusx.sysapi.app;

import android.app.ActivityThread;
import android.app.AppOpsManager;

public class AppOpsManagerNative {

    public static void setMode(int code, int uid, String packageName, int mode) {
        ActivityThread.currentApplication().getSystemService(AppOpsManager.class)
                .setMode(code, uid, packageName, mode);
    }
}
