// Stand-in for the device vendor's compat wrapper com.oplus.compat.view.WindowManagerNative: adds the
// view through the plain WindowManager and sets private window flags on the platform's layout
// params.
package com.oplus.compat.view;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class WindowManagerNative {

    public static void addView(Context context, View view, WindowManager.LayoutParams params) {
        context.getSystemService(WindowManager.class).addView(view, params);
    }

    public static class LayoutParamsNative {

        public static void addPrivateFlag(WindowManager.LayoutParams params, int flags) {
            params.privateFlags |= flags;
        }
    }
}
