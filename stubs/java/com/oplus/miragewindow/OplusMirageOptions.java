// Stand-in for the device vendor's com.oplus.miragewindow.OplusMirageOptions: the options of a
// mirage-window (app cast) request, carried as a Bundle.
package com.oplus.miragewindow;

import android.os.Bundle;

public class OplusMirageOptions {

    static final String KEY_CAST_MODE = "mirage:castMode";
    static final String KEY_DISPLAY_WIDTH = "mirage:displayWidth";
    static final String KEY_DISPLAY_HEIGHT = "mirage:displayHeight";
    static final String KEY_X_DPI = "mirage:xDpi";
    static final String KEY_Y_DPI = "mirage:yDpi";
    static final String KEY_DENSITY_DPI = "mirage:densityDpi";
    static final String KEY_DISPLAY_ID = "mirage:displayId";
    static final String KEY_MOVE_TO_FRONT = "mirage:moveToFront";

    private final Bundle bundle = new Bundle();

    public static OplusMirageOptions makeBasic() {
        return new OplusMirageOptions();
    }

    public void setCastMode(int castMode) {
        bundle.putInt(KEY_CAST_MODE, castMode);
    }

    public void setDisplayWidth(int width) {
        bundle.putInt(KEY_DISPLAY_WIDTH, width);
    }

    public void setDisplayHeight(int height) {
        bundle.putInt(KEY_DISPLAY_HEIGHT, height);
    }

    public void setXDpi(int xDpi) {
        bundle.putInt(KEY_X_DPI, xDpi);
    }

    public void setYDpi(int yDpi) {
        bundle.putInt(KEY_Y_DPI, yDpi);
    }

    public void setDensityDpi(int densityDpi) {
        bundle.putInt(KEY_DENSITY_DPI, densityDpi);
    }

    public void setDisplayId(int displayId) {
        bundle.putInt(KEY_DISPLAY_ID, displayId);
    }

    public void setMoveToFront(boolean moveToFront) {
        bundle.putBoolean(KEY_MOVE_TO_FRONT, moveToFront);
    }

    public Bundle toBundle() {
        return new Bundle(bundle);
    }
}
