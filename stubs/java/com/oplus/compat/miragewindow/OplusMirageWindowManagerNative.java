// Stand-in for the device vendor's compat wrapper
// com.oplus.compat.miragewindow.OplusMirageWindowManagerNative: hands on to the mirage-window
// manager stand-in.
package com.oplus.compat.miragewindow;

import android.os.Bundle;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.miragewindow.OplusMirageWindowManager;

import java.util.List;

public class OplusMirageWindowManagerNative {

    public static void updatePrivacyProtectionList(List<String> windowList, boolean append)
            throws UnSupportedApiVersionException {
        OplusMirageWindowManager.getInstance().updatePrivacyProtectionList(windowList, append);
    }

    public static void updateMirageWindowCastFlag(int flag, Bundle options) throws UnSupportedApiVersionException {
        OplusMirageWindowManager.getInstance().updateMirageWindowCastFlag(flag, options);
    }
}
