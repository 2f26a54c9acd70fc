package com.coloros.sharescreen.common.compat.appswitch

import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.ReflectUtils

/**
 * Signature of an API interface for watching app-switching.
 */
internal interface AppSwitchController {
    /**
     * Prefix for this controller's log lines.
     */
    val tag: String

    /**
     * @return  false if this controller
     * can not be used in current running env.
     * The subclass should override it if need more checks.
     */
    fun isSupported(): Boolean = ReflectUtils.isClassSupported(getPackageName2())

    /**
     * @return the package-name of a class which can be
     * used for checking the current env.
     */
    fun getPackageName2(): String

    /**
     * @return  the handle holds a controller instance, if used.
     */
    fun getHandle(): Any?

    /**
     * called by setListener and clearListener.
     * try to bind a listener for watching app-switching.
     */
    fun bindListener(listener: AppSwitchListener?)

    /**
     * call doRegister() and log it.
     */
    fun logRegister() {
        // Unsupported environments skip registration, though setListener still binds the listener.
        if (!isSupported()) {
            return
        }
        val ret = doRegister()
        LogUtils.info(tag, "register() ret=$ret")
    }

    /**
     * The result is only logged, and failure is not reported to callers.
     */
    fun doRegister(): Boolean

    /**
     * call doUnregister() and log it.
     */
    fun logUnregister() {
        // Without a handle there is nothing to unregister, so the call is skipped.
        if (!isSupported() || getHandle() == null) {
            return
        }
        val ret = doUnregister()
        LogUtils.info(tag, "unregister() ret=$ret")
    }

    fun doUnregister(): Boolean

    /**
     * Binding alone does not register, so logRegister must also be called.
     */
    fun setListener(listener: AppSwitchListener?) {
        bindListener(listener)
    }

    fun clearListener() {
        bindListener(null)
    }
}
