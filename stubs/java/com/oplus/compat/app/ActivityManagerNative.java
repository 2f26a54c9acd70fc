// Stand-in for the device vendor's compat wrapper com.oplus.compat.app.ActivityManagerNative: hands
// each call on to the plain ActivityManager.
package com.oplus.compat.app;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;

import java.util.Collections;
import java.util.List;

public class ActivityManagerNative {

    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        List<ActivityManager.RunningAppProcessInfo> list =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        return list != null ? list : Collections.emptyList();
    }

    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        return ((ActivityManager) ActivityThread.currentApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(maxNum);
    }
}
