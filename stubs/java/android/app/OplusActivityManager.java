// Stand-in for the device vendor's android.app.OplusActivityManager (an OS service that android-all
// lacks). Hands each call on to the plain ActivityManager. Security pages: registered controllers
// hear each change given through setSecurityPage (no page is a security page until then).
package android.app;

import android.content.ComponentName;
import android.content.Context;

import com.oplus.app.ISecurityPageController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    private static final List<ISecurityPageController> securityControllers = new CopyOnWriteArrayList<>();
    private static volatile boolean securityPage;

    public boolean registerSecurityPageCallback(ISecurityPageController controller) {
        return securityControllers.add(controller);
    }

    public boolean unregisterSecurityPageCallback(ISecurityPageController controller) {
        return securityControllers.remove(controller);
    }

    public boolean getSecurityFlagCurrentPage() {
        return securityPage;
    }

    /** A security page comes to (or leaves) the front of the default display. */
    public static void setSecurityPage(boolean isSecurity) {
        securityPage = isSecurity;
        for (ISecurityPageController controller : securityControllers) {
            controller.onSecurityPageFlagChanged(isSecurity);
            controller.onSecurityPageFlagChangedForDisplay(isSecurity, 0);
        }
    }
}
