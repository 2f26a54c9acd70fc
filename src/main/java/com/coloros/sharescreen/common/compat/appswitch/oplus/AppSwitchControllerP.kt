package com.coloros.sharescreen.common.compat.appswitch.oplus

import android.os.Build
import com.coloros.sharescreen.common.utils.ReflectUtils

/**
 * The same watch for Android P and Q, where the R controller is not used.
 */
internal class AppSwitchControllerP : AppSwitchControllerR() {

    override val tag: String = "AppSwitchControllerP"

    override fun isSupported(): Boolean =
        Build.VERSION.SDK_INT in Build.VERSION_CODES.P until Build.VERSION_CODES.R &&
                ReflectUtils.isClassSupported(getPackageName2())
}
