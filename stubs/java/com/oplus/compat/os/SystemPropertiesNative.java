// Stand-in for the device vendor's compat wrapper com.oplus.compat.os.SystemPropertiesNative: hands
// on to the platform SystemProperties.
package com.oplus.compat.os;

import android.os.SystemProperties;

public class SystemPropertiesNative {

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
