// Stand-in for the device vendor's wrapper com.oplus.wrapper.os.SystemProperties: hands on to the
// platform SystemProperties.
package com.oplus.wrapper.os;

public class SystemProperties {

    public static String get(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return android.os.SystemProperties.getBoolean(key, def);
    }
}
