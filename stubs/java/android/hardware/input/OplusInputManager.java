// Stand-in for the device vendor's android.hardware.input.OplusInputManager (absent from
// android-all): hands key injection on to the plain InputManager.
package android.hardware.input;

import android.app.ActivityThread;
import android.view.InputEvent;

public class OplusInputManager {

    public boolean injectInputEvent(InputEvent event, int mode) {
        InputManager manager = ActivityThread.currentApplication().getSystemService(InputManager.class);
        return manager != null && manager.injectInputEvent(event, mode);
    }
}
