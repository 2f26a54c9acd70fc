// Stand-in for the device vendor's floating-window service com.oplus.zoomwindow.OplusZoomWindowManager.
// This device has no floating windows: the state shows none.
package com.oplus.zoomwindow;

public class OplusZoomWindowManager {

    private static final OplusZoomWindowManager INSTANCE = new OplusZoomWindowManager();

    public static OplusZoomWindowManager getInstance() {
        return INSTANCE;
    }

    public OplusZoomWindowInfo getCurrentZoomWindowState() {
        return new OplusZoomWindowInfo();
    }
}
