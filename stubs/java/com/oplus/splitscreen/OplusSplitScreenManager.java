// Stand-in for the device vendor's split-screen service com.oplus.splitscreen.OplusSplitScreenManager.
// This device has no vendor split screen, so it is never in split-screen mode.
package com.oplus.splitscreen;

public class OplusSplitScreenManager {

    private static final OplusSplitScreenManager INSTANCE = new OplusSplitScreenManager();

    public static OplusSplitScreenManager getInstance() {
        return INSTANCE;
    }

    public boolean isInSplitScreenMode() {
        return false;
    }
}
