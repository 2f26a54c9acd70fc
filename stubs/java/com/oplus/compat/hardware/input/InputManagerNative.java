// Stand-in for the device vendor's compat wrapper com.oplus.compat.hardware.input.InputManagerNative:
// puts the event on the display asked for and hands it on to the plain InputManager.
package com.oplus.compat.hardware.input;

import android.app.ActivityThread;
import android.hardware.input.InputManager;
import android.view.KeyEvent;

public class InputManagerNative {

    public static boolean injectInputEventById(KeyEvent event, int mode, int displayId) {
        event.setDisplayId(displayId);
        InputManager manager = ActivityThread.currentApplication().getSystemService(InputManager.class);
        return manager != null && manager.injectInputEvent(event, mode);
    }
}
