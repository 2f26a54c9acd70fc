package com.coloros.sharescreen.common.compat.appswitch.oplus

import com.coloros.sharescreen.common.compat.appswitch.AppSwitchController
import com.coloros.sharescreen.common.compat.appswitch.AppSwitchListener

/**
 * App-switch watching through the OS's app-switch manager (Android P and Q).
 * It is supported only where that manager class exists; without it AppSwitchCompat
 * has no controller and registers nothing.
 */
internal class AppSwitchControllerP : AppSwitchController {
    override val tag: String = "AppSwitchControllerP"

    private var listener: AppSwitchListener? = null
    private var handle: Any? = null

    override fun getPackageName2(): String = "com.color.app.ColorAppSwitchManager"

    override fun getHandle(): Any? = handle

    override fun bindListener(listener: AppSwitchListener?) {
        this.listener = listener
    }

    override fun doRegister(): Boolean {
        handle = listener
        return handle != null
    }

    override fun doUnregister(): Boolean {
        handle = null
        return true
    }
}
