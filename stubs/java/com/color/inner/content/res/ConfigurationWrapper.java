// Stand-in for the device vendor's inner API com.color.inner.content.res.ConfigurationWrapper. The
// plain Configuration of this device carries no theme, accessibility, flip-font or icon extras:
// reads give the unset value 0 and writes have nothing to change.
package com.color.inner.content.res;

import android.content.res.Configuration;

public class ConfigurationWrapper {

    public static int getThemeChanged(Configuration configuration) {
        return 0;
    }

    public static void setThemeChanged(Configuration configuration, int themeChanged) {
    }

    public static int getAccessibleChanged(Configuration configuration) {
        return 0;
    }

    public static void setAccessibleChanged(Configuration configuration, int accessibleChanged) {
    }

    public static long getThemeChangedFlags(Configuration configuration) {
        return 0L;
    }

    public static void setThemeChangedFlags(Configuration configuration, long flags) {
    }

    public static int getFlipFont(Configuration configuration) {
        return 0;
    }

    public static long getUxIconConfig(Configuration configuration) {
        return 0L;
    }

    public static void setUxIconConfig(Configuration configuration, long uxIconConfig) {
    }
}
