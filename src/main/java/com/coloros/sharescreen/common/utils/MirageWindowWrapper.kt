/*
 * Calls OplusMirageWindowManager.rebindDisplayIfNeeded(Int, Int) through reflection rather than
 * directly. It gets the manager from newInstance with the class path and "getInstance", then calls
 * the method through invokeMethod, and only logs the Boolean result. isRebindDisplaySupported asks
 * hasMethod about the same two-int signature, so callers can check for support before rebinding.
 */
package com.coloros.sharescreen.common.utils

import com.oplus.miragewindow.OplusMirageWindowManager
import kotlin.jvm.JvmStatic

/**
 * used to wrapper OplusMirageWindowManager
 */
object MirageWindowWrapper {
    /**
     * trigger OplusMirageWindowManager.rebindDisplayIfNeeded
     */
    @JvmStatic
    fun rebindDisplayIfNeeded(taskId: Int, displayId: Int) {
        val classPath = "com.oplus.miragewindow.OplusMirageWindowManager"
        val obj = newInstance(classPath, "getInstance")
        // A null or wrongly typed instance falls to the else branch, which only logs; nothing is
        // rebound.
        if (obj is OplusMirageWindowManager) {
            val paramTypes: Array<Class<*>> = arrayOf(Int::class.java, Int::class.java)
            val result = invokeMethod(obj, "rebindDisplayIfNeeded", paramTypes, taskId, displayId)
            // A null or non-Boolean result logs an error and returns before the debug log.
            val finalResult = (result as? Boolean) ?: run {
                LogUtils.error(TAG, "callFieldMethodResult error not boolean")
                return
            }
            LogUtils.debug(TAG, "rebind result:$finalResult")
        } else {
            LogUtils.error(TAG, "callFieldMethodResult error not OplusMirageWindowManager")
        }
    }

    /**
     * check if could call OplusMirageWindowManager.rebindDisplayIfNeeded
     */
    @JvmStatic
    fun isRebindDisplaySupported(): Boolean {
        val classPath = "com.oplus.miragewindow.OplusMirageWindowManager"
        // Must match the parameter types at the call site above, or the check tests a different
        // overload.
        val paramTypes: Array<Class<*>> = arrayOf(Int::class.java, Int::class.java)
        return hasMethod(classPath, "rebindDisplayIfNeeded", paramTypes)
    }

    private const val TAG = "OplusMirageWindowManagerWrapper"
}
