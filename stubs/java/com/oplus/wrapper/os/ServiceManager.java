// Stand-in for the device vendor's wrapper com.oplus.wrapper.os.ServiceManager: hands on to the
// platform ServiceManager.
package com.oplus.wrapper.os;

import android.os.IBinder;

public class ServiceManager {

    public static IBinder getService(String name) {
        return android.os.ServiceManager.getService(name);
    }
}
