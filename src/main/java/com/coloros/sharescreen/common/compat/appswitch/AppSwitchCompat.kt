/*
 * Holds one process-wide instance, built lazily under synchronization, which picks the first
 * supported controller, R before P. register and unregister forward to that controller and do
 * nothing when neither is supported.
 */
package com.coloros.sharescreen.common.compat.appswitch

import com.coloros.sharescreen.common.compat.appswitch.oplus.AppSwitchControllerP
import com.coloros.sharescreen.common.compat.appswitch.oplus.AppSwitchControllerR

class AppSwitchCompat private constructor() {
    companion object {
        private val instanceLazy: Lazy<AppSwitchCompat> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppSwitchCompat() }

        fun getInstance(): AppSwitchCompat = instanceLazy.value
    }

    /**
     * Chosen once when the singleton is created; null means neither controller passed isSupported.
     */
    private val controller = createController()

    private fun createController(): AppSwitchController? {
        // prefer the R controller, fall back to the P controller.
        var ret: AppSwitchController = AppSwitchControllerR()
        if (ret.isSupported()) {
            return ret
        }
        ret = AppSwitchControllerP()
        if (ret.isSupported()) {
            return ret
        }
        return null
    }

    /**
     * The listener is bound before logRegister runs the registration.
     */
    fun register(listener: AppSwitchListener) {
        controller?.setListener(listener)
        controller?.logRegister()
    }

    fun unregister() {
        controller?.clearListener()
        controller?.logUnregister()
    }
}
