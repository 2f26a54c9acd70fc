// Stand-in for the device vendor's system-API wrapper
// com.oplusx.sysapi.telephony.TelephonyManagerNative: hands listening on to the plain
// TelephonyManager.
package com.oplusx.sysapi.telephony;

import android.app.ActivityThread;
import android.telephony.TelephonyManager;

public class TelephonyManagerNative {

    public static void listen(PhoneStateListenerNative listener, int events) {
        TelephonyManager manager = ActivityThread.currentApplication().getSystemService(TelephonyManager.class);
        if (manager != null) {
            manager.listen(listener, events);
        }
    }
}
