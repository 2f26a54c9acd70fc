// Stand-in for the device vendor's compact-window service
// com.oplus.compactwindow.OplusCompactWindowManager. This device has no compact windows, so the full
// screen size is the real size of the default display.
package com.oplus.compactwindow;

import android.app.ActivityThread;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.view.Display;

public class OplusCompactWindowManager {

    private static final OplusCompactWindowManager INSTANCE = new OplusCompactWindowManager();

    public static OplusCompactWindowManager getInstance() {
        return INSTANCE;
    }

    public Point getRealSize() {
        Point size = new Point();
        ActivityThread.currentApplication().getSystemService(DisplayManager.class)
                .getDisplay(Display.DEFAULT_DISPLAY).getRealSize(size);
        return size;
    }
}
