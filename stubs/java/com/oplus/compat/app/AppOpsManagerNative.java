// Stand-in for the device vendor's compat wrapper com.oplus.compat.app.AppOpsManagerNative: hands
// the mode change on to the plain AppOpsManager (which needs the system's permission to act).
package com.oplus.compat.app;

import android.app.AppOpsManager;
import android.content.Context;

public class AppOpsManagerNative {

    public static void setMode(Context context, int code, int uid, String packageName, int mode) {
        context.getSystemService(AppOpsManager.class).setMode(code, uid, packageName, mode);
    }
}
