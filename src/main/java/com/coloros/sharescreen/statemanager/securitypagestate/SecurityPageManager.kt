/*
 * Wraps a platform activity-manager class, found by reflection, to tell whether the current page
 * is flagged as a security page and to register or unregister ISecurityPageController callbacks.
 * The class, an instance and three methods are resolved once in init, when the lazy singleton is
 * first read. The wrappers then invoke them through safe calls, so a method left null makes invoke
 * return null. A failed lookup sets supported to false, and no wrapper throws: errors are logged
 * and a fallback value is used.
 */
package com.coloros.sharescreen.statemanager.securitypagestate

import com.coloros.sharescreen.common.utils.LogUtils
import com.oplus.app.ISecurityPageController
import java.lang.reflect.Method

class SecurityPageManager private constructor() {

    private var manager: Any? = null

    private var currentFlagMethod: Method? = null

    private var registerMethod: Method? = null

    private var unregisterMethod: Method? = null

    private var supported: Boolean? = null

    /**
     * Steps run in order and stop at the first failure, so fields set before it keep their values
     * while later ones stay null.
     */
    init {
        try {
            val clazz = Class.forName("android.app.OplusActivityManager")
            LogUtils.info(TAG, "init clazz=$clazz")
            // newInstance needs an accessible no-argument constructor; otherwise it throws and
            // supported becomes false.
            manager = clazz.newInstance()
            LogUtils.info(TAG, "init instance=$manager")
            currentFlagMethod = clazz.getDeclaredMethod("getSecurityFlagCurrentPage")
            LogUtils.info(TAG, "init getCurrentFlagMethod=$currentFlagMethod")
            registerMethod = clazz.getDeclaredMethod(
                "registerSecurityPageCallback",
                ISecurityPageController::class.java
            )
            LogUtils.info(TAG, "init registerMethod=$registerMethod")
            unregisterMethod = clazz.getDeclaredMethod(
                "unregisterSecurityPageCallback",
                ISecurityPageController::class.java
            )
            LogUtils.info(TAG, "init unregisterMethod=$unregisterMethod")
            supported = true
            LogUtils.verbose(TAG,"init support=$supported")
        } catch (e: Exception) {
            supported = false
            LogUtils.error(TAG, "isSupportSecurityPageListen() Exception=$e")
        }
    }

    fun isSupportSecurityPageListen(): Boolean {
        LogUtils.debug(TAG, "isSupportSecurityPageListen()=$supported")
        return supported == true
    }

    fun isCurrentInSecurityPage(): Boolean {
        // Defaults to true, so a missing method, a throw or a non-Boolean result all read as being
        // on a security page; for example a null currentFlagMethod yields a null flag, which is
        // not a Boolean, so true is returned.
        var ret = true
        try {
            val flag = currentFlagMethod?.invoke(manager)
            LogUtils.verbose(TAG, "isCurrentInSecurityPage() ret=$flag")
            if (flag is Boolean) {
                ret = flag
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "isCurrentInSecurityPage() Exception=$e")
        }
        return ret
    }

    fun register(callback: ISecurityPageController) {
        try {
            val ret = registerMethod?.invoke(manager, callback)
            LogUtils.verbose(TAG, "register() ret=$ret")
            // Only a Boolean true matches here; after a successful registration the callback gets
            // the current flag at once, otherwise it is told true.
            if (ret == true) {
                callback.onSecurityPageFlagChanged(isCurrentInSecurityPage())
            } else {
                callback.onSecurityPageFlagChanged(true)
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "register() Exception=$e")
        }
    }

    fun unregister(callback: ISecurityPageController) {
        try {
            val ret = unregisterMethod?.invoke(manager, callback)
            LogUtils.verbose(TAG, "unregister() ret=$ret")
        } catch (e: Exception) {
            LogUtils.error(TAG, "unregister() Exception=$e")
        }
    }

    companion object {
        private const val TAG = "SecurityPageManager"

        private val lazyInstance: Lazy<SecurityPageManager> = lazy(
            LazyThreadSafetyMode.SYNCHRONIZED
        ) { SecurityPageManager() }

        val instance: SecurityPageManager
            get() = lazyInstance.value

    }
}
