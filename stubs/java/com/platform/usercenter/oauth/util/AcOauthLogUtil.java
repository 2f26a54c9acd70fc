// Stand-in for the device vendor's OAuth SDK logger com.platform.usercenter.oauth.util.AcOauthLogUtil:
// writes to the platform log.
package com.platform.usercenter.oauth.util;

import android.util.Log;

public class AcOauthLogUtil {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
