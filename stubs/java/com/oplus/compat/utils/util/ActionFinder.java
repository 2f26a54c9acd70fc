// Stand-in for the device vendor's compat helper com.oplus.compat.utils.util.ActionFinder: tells
// whether a class on this device has a public method of the given name.
package com.oplus.compat.utils.util;

import java.lang.reflect.Method;

public class ActionFinder {

    public static boolean findAction(String className, String methodName) {
        try {
            for (Method method : Class.forName(className).getMethods()) {
                if (method.getName().equals(methodName)) {
                    return true;
                }
            }
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
        return false;
    }
}
