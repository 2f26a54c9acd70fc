// Stand-in for the device vendor's compat library entry com.oplus.compat.utils.util.AdapterHelper.
// The stand-in wrappers reach the platform directly, so there is nothing to set up.
package com.oplus.compat.utils.util;

import android.content.Context;

public class AdapterHelper {

    public static void init(Context context) {
    }
}
