package com.coloros.sharescreen.common.compat.appswitch.oplus

import com.coloros.sharescreen.common.compat.appswitch.AppSwitchController
import com.coloros.sharescreen.common.compat.appswitch.AppSwitchListener

/**
 * App-switch watching through the OS's app-switch manager (Android R and later).
 * It is supported only where that manager class exists; without it AppSwitchCompat
 * falls back to the P controller.
 */
internal class AppSwitchControllerR : AppSwitchController {
    override val tag: String = "AppSwitchControllerR"

    private var listener: AppSwitchListener? = null
    private var handle: Any? = null

    override fun getPackageName2(): String = "com.oplus.app.OplusAppSwitchManager"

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
