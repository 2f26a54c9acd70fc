// Stand-in for the device vendor's wrapper com.oplus.wrapper.os.UserHandle: hands on to the platform
// UserHandle.
package com.oplus.wrapper.os;

public class UserHandle {

    public static int myUserId() {
        return android.os.UserHandle.myUserId();
    }
}
