/*
 * Static helpers that read and write theme-change, accessibility, flip-font and UX icon values on
 * an android Configuration. All but one delegate straight to ConfigurationWrapper.
 * getFlipFontNCompat instead goes through two nested reflection holders: it reads an
 * extra-configuration object from the Configuration, then reads the flip-font int from that
 * object.
 */
package com.oplus.compat.content.res;

import android.content.res.Configuration;

import com.color.inner.content.res.ConfigurationWrapper;
import com.oplus.utils.reflect.RefClass;
import com.oplus.utils.reflect.RefInt;
import com.oplus.utils.reflect.RefObject;

public class ConfigurationNativeOplusCompat {
    public static Object getThemeChangedCompat(Configuration original) {
        return ConfigurationWrapper.getThemeChanged(original);
    }

    /**
     * Despite the get prefix, this overload writes themeChanged through the wrapper's setter and
     * returns nothing.
     */
    public static void getThemeChangedCompat(Configuration original, int themeChanged) {
        ConfigurationWrapper.setThemeChanged(original, themeChanged);
    }

    public static Object getAccessibleChangedCompat(Configuration original) {
        return ConfigurationWrapper.getAccessibleChanged(original);
    }

    public static void setAccessibleChangedCompat(Configuration original, int accessibleChanged) {
        ConfigurationWrapper.setAccessibleChanged(original, accessibleChanged);
    }

    public static Object getThemeChangedFlagsCompat(Configuration original) {
        return ConfigurationWrapper.getThemeChangedFlags(original);
    }

    public static void setThemeChangedFlagsCompat(Configuration original, long themeChangedFlag) {
        ConfigurationWrapper.setThemeChangedFlags(original, themeChangedFlag);
    }

    public static Object getFlipFontQCompat(Configuration original) {
        return ConfigurationWrapper.getFlipFont(original);
    }

    public static Object getFlipFontNCompat(Configuration original) {
        // First use of ReflectInfo runs its static block, so the reflection setup happens here and
        // not when the outer class loads.
        Object extraConfiguration = ReflectInfo.mOppoExtraConfiguration.get(original);
        return ReflectExtraConfigurationTypeInfo.mFlipFont.get(extraConfiguration);
    }

    public static Object getUxIconConfigCompat(Configuration original) {
        return ConfigurationWrapper.getUxIconConfig(original);
    }

    public static void setUxIconConfigCompat(Configuration original, long uxIconConfig) {
        ConfigurationWrapper.setUxIconConfig(original, uxIconConfig);
    }

    public static class ReflectInfo {

        private static RefObject<Object> mOppoExtraConfiguration;

        static {
            // Runs once per class load, giving RefClass this holder class together with
            // Configuration as the type to reflect on.
            RefClass.load(ReflectInfo.class, Configuration.class);
        }

        private ReflectInfo() {
        }

    }

    public static class ReflectExtraConfigurationTypeInfo {
        private static RefInt mFlipFont;

        static {
            // The target type is given by name as a string, since it is not referenced as a Java
            // type anywhere in this code.
            RefClass.load(ReflectExtraConfigurationTypeInfo.class, "oppo.content.res.OppoExtraConfiguration");
        }

        private ReflectExtraConfigurationTypeInfo() {
        }
    }

}
