// Stand-in for the device vendor's compat wrapper com.oplus.compat.os.ServiceManagerNative: hands on
// to the platform ServiceManager.
package com.oplus.compat.os;

import android.os.IBinder;
import android.os.ServiceManager;

public class ServiceManagerNative {

    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
