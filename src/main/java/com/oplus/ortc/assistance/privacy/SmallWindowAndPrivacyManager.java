/*
 * Switches a privacy mode for cast windows on or off through the platform mirage window manager.
 * On API 34 and above it calls the OplusMirageWindowManager instance; below that it calls the
 * static OplusMirageWindowManagerNative compat API. Enabling first sets the protected window list
 * and then the on cast flag; disabling clears the list with null and then sets the off flag. The
 * result is returned as an int, 1 for success and 0 when the call failed. The class keeps no
 * state.
 */
package com.oplus.ortc.assistance.privacy;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.oplus.compat.miragewindow.OplusMirageWindowManagerNative;
import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.miragewindow.OplusMirageWindowManager;
import com.oplus.ortc.Logging;

import java.util.ArrayList;
import java.util.List;

public class SmallWindowAndPrivacyManager {

    private static final String TAG = "SmallWindowAndPrivacyManager";
    private static final int FLAG_PRIVACY_OFF = 0;
    private static final int FLAG_PRIVACY_ON = 0x10;
    /**
     * Compared directly with Build.VERSION.SDK_INT to choose between the two manager APIs.
     */
    private static final int ANDROID_VERSION_U = 34;

    @RequiresApi(api = Build.VERSION_CODES.R)
    public SmallWindowAndPrivacyManager() {
        Logging.d(TAG, "SmallWindowAndPrivacyManager create");
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public int setDefaultPrivacyWindow(boolean enabled, Bundle options) {
        Logging.d(TAG, "setPrivacyFlag ");
        // A fixed set of window and package names, handed unchanged to setPrivacyWindow together
        // with the caller's flag and options.
        List<String> windowList = new ArrayList<>();
        windowList.add("StatusBar");
        windowList.add("NavigationBar");
        windowList.add("com.android.incallui");
        windowList.add("com.android.mms");
        windowList.add("NotificationShade");
        windowList.add("Simple Banner Window");

        return setPrivacyWindow(enabled, windowList, options);
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public int setPrivacyWindow(boolean enabled, List<String> windowList, Bundle options) {
        Logging.d(TAG, "setPrivacyFlag, append:" + enabled);
        if (Build.VERSION.SDK_INT >= ANDROID_VERSION_U) {
            try {
                if (enabled) { //设置Privacy窗口列表，并将其他进程的SSB窗口显示给生效
                    OplusMirageWindowManager.getInstance().updatePrivacyProtectionList(windowList, false);
                    OplusMirageWindowManager.getInstance().updateMirageWindowCastFlag(FLAG_PRIVACY_ON, options);
                } else {//清空Privacy窗口列表，并将所有的SSB窗口隐藏
                    OplusMirageWindowManager.getInstance().updatePrivacyProtectionList(null, false);
                    OplusMirageWindowManager.getInstance().updateMirageWindowCastFlag(FLAG_PRIVACY_OFF, options);
                }
            } catch (Exception e) {
                // On this path any Exception is caught and reported as failure, including errors
                // from missing permissions.
                Logging.e(TAG, "please check permission: " + e);
                return 0;
            }
        } else {
            try {
                if (enabled) { //设置Privacy窗口列表，并将其他进程的SSB窗口显示给生效
                    OplusMirageWindowManagerNative.updatePrivacyProtectionList(windowList, false);
                    OplusMirageWindowManagerNative.updateMirageWindowCastFlag(FLAG_PRIVACY_ON, options);
                } else {//清空Privacy窗口列表，并将所有的SSB窗口隐藏
                    OplusMirageWindowManagerNative.updatePrivacyProtectionList(null, false);
                    OplusMirageWindowManagerNative.updateMirageWindowCastFlag(FLAG_PRIVACY_OFF, options);
                }
            } catch (UnSupportedApiVersionException e) {
                // Only UnSupportedApiVersionException is caught here; other runtime exceptions
                // from the compat calls reach the caller.
                Logging.e(TAG, "setPrivacyWindow exception: " + e);
                return 0;
            }
        }

        // Reached only when both manager calls returned without throwing.
        return 1;
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    public void release() {

    }
}
