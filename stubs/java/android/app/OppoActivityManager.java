// Stand-in for the device vendor's older android.app.OppoActivityManager (absent from android-all):
// the same work as the OplusActivityManager stand-in.
package android.app;

import android.content.ComponentName;

public class OppoActivityManager {

    private final OplusActivityManager manager = new OplusActivityManager();

    public ComponentName getTopActivityComponentName() {
        return manager.getTopActivityComponentName();
    }

    public void handleAppFromControlCenter(String packageName, int userId) {
        manager.handleAppFromControlCenter(packageName, userId);
    }
}
