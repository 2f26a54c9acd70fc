// Stand-in for the device vendor's android.app.OplusStatusBarManager (absent from android-all).
// Hands collapsing on to the plain StatusBarManager; this device cannot tell whether the top app
// is full screen, so it reports that it is not.
package android.app;

import android.content.Context;

public class OplusStatusBarManager {

    public void collapsePanels() {
        StatusBarManager manager = (StatusBarManager) ActivityThread.currentApplication()
                .getSystemService(Context.STATUS_BAR_SERVICE);
        if (manager != null) {
            manager.collapsePanels();
        }
    }

    public boolean getTopIsFullscreen() {
        return false;
    }
}
