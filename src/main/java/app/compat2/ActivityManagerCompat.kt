/*
 * Wraps whichever vendor activity manager the device exposes, OplusActivityManager or else
 * OppoActivityManager, choosing one once at construction by class presence. Each call goes to the
 * manager that was created and catches any exception into a log, so callers get null or nothing
 * instead of a crash.
 */
package app.compat2

import android.app.OplusActivityManager
import android.app.OppoActivityManager
import android.content.ComponentName
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ReflectUtils

class ActivityManagerCompat {
    @JvmField
    var oplusActivityManager: OplusActivityManager? = null
    @JvmField
    var oppoActivityManager: OppoActivityManager? = null
    init {
        if (ReflectUtils.isClassSupported("android.app.OplusActivityManager")) {
            oplusActivityManager = OplusActivityManager()
        } else if (ReflectUtils.isClassSupported("android.app.OppoActivityManager")) {
            oppoActivityManager = OppoActivityManager()
        }
    }

    fun getTopComponent(): ComponentName? {
        var topComponent: ComponentName? = null
        try {
            // When only the Oplus manager is set and it returns null, the elvis falls through to
            // the unset Oppo manager, so the result is still null.
            topComponent = oplusActivityManager?.topActivityComponentName ?: oppoActivityManager?.topActivityComponentName
        }catch (e: Exception){
            LogUtil.logError("ActivityManagerCompat", "getCurrentTopAppPackageName() e=$e")
        }
        return topComponent
    }

    fun handleControlCenterApp(pkgName: String, userHandle: Int) {
        try {
            oplusActivityManager?.handleAppFromControlCenter(pkgName, userHandle) ?: oppoActivityManager?.handleAppFromControlCenter(pkgName, userHandle)
        }catch (e: Exception){
            LogUtil.logError("ActivityManagerCompat", "handleAppFromControlCenter() e=$e")
        }
    }

    companion object {

    }
}
