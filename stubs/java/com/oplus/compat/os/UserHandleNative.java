// Stand-in for the device vendor's compat wrapper com.oplus.compat.os.UserHandleNative: hands on to
// the platform UserHandle.
package com.oplus.compat.os;

import android.os.UserHandle;

public class UserHandleNative {

    public static int myUserId() {
        return UserHandle.myUserId();
    }
}
