// Stand-in for the device vendor's system-API wrapper com.oplusx.sysapi.app.ActivityManagerNative:
// hands each call on to the plain ActivityManager.
package com.oplusx.sysapi.app;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;

import java.util.Collections;
import java.util.List;

public class ActivityManagerNative {

    private static ActivityManager activityManager() {
        return (ActivityManager) ActivityThread.currentApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> list = activityManager().getRunningAppProcesses();
        return list != null ? list : Collections.emptyList();
    }

    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        return activityManager().getRunningTasks(maxNum);
    }
}
