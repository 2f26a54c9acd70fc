// Stand-in for the device vendor's android.app.OplusActivityManager (an OS service that android-all
// lacks). Hands each call on to the plain ActivityManager. It has no security-page members: this
// device has no security-page feature, so callers looking them up by reflection find none.
package android.app;

import android.content.ComponentName;
import android.content.Context;

import java.util.Collections;
import java.util.List;

public class OplusActivityManager {

    private static ActivityManager activityManager() {
        return (ActivityManager) ActivityThread.currentApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    public int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> list = activityManager().getRunningAppProcesses();
        return list != null ? list : Collections.emptyList();
    }

    public List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        return activityManager().getRunningTasks(maxNum);
    }

    /** The top activity of the top task, or null when no task runs. */
    public ComponentName getTopActivityComponentName() {
        List<ActivityManager.RunningTaskInfo> tasks = getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
    }

    /** This device has no control center that holds the app back, so there is nothing to release. */
    public void handleAppFromControlCenter(String packageName, int userId) {
    }
}
