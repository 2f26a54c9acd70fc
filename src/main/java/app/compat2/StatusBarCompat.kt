/*
 * Collapses the notification shade and reports whether the top window is fullscreen, trying vendor
 * status bar managers before the platform one. Both methods catch every Exception and log it, then
 * return quietly or false, so a missing class or method on a device shows up only as a log line.
 */
package app.compat2

import android.app.ColorStatusBarManager
import android.app.OplusStatusBarManager
import android.app.StatusBarManager
import android.content.Context
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ReflectUtils
import com.oplusx.sysapi.app.StatusBarManagerNative
import java.lang.reflect.Method

object StatusBarCompat {
    fun collapseStatusBar(context: Context) {
        try {
            // The statusbar service acts as a non-null gate and is needed for the fallback cast;
            // the first two branches ignore it, but a null service skips collapsing altogether.
            val statusBarManager: Any? = if (isCompatSupported())  context.getSystemService("statusbar") else null
            statusBarManager?.let {
                when{
                    isAndroid14OrLaterOplus() -> OplusStatusBarManager().collapsePanels()
                    isAndroid14OrLater() -> StatusBarManagerNative.collapsePanels()
                    // A service that is not a StatusBarManager throws ClassCastException here,
                    // which the catch below logs.
                    isFallbackSupported() -> com.oplus.compat.app.StatusBarManagerNative.collapsePanels(it as StatusBarManager)
                    else ->  it.javaClass.getMethod("collapsePanels").invoke(it)
                }
            }
        } catch (e: Exception) {
            LogUtil.logError("StatusBarCompat", "collapseStatusBar() error $e")
        }
    }

    fun isFullScreen(): Boolean {
        try {
            val statusBarManager: Any
            val getTopIsFullScreenMethod: Method?
            when{
                // getDeclaredMethod finds only methods declared on the named class itself, not
                // inherited ones, so each branch looks the method up on the exact class it uses.
                ReflectUtils.isClassSupported("android.app.OplusStatusBarManager") -> {
                    statusBarManager = OplusStatusBarManager()
                    getTopIsFullScreenMethod = Class.forName("android.app.OplusStatusBarManager")
                        .getDeclaredMethod("getTopIsFullscreen")
                }
                ReflectUtils.isClassSupported("android.app.ColorStatusBarManager") -> {
                    statusBarManager = ColorStatusBarManager()
                    getTopIsFullScreenMethod = Class.forName("android.app.ColorStatusBarManager")
                        .getDeclaredMethod("getTopIsFullscreen")
                }
                else ->{
                    statusBarManager = BaseApplication.getInstance().getSystemService("statusbar")
                    getTopIsFullScreenMethod = Class.forName("android.app.StatusBarManager")
                        .getDeclaredMethod("getTopIsFullscreen")
                }
            }
            // as? turns a null or non-Boolean result into null, and the == true check maps that to
            // false.
            val isFullscreen = getTopIsFullScreenMethod?.invoke(statusBarManager) as? Boolean
            LogUtil.logWarning("StatusBarCompat", "isFullScreen() $statusBarManager, $getTopIsFullScreenMethod, $isFullscreen")
            return isFullscreen == true
    }
        catch (e: Exception) {
        LogUtil.logError("StatusBarCompat", "isFullScreen() error $e")
        return false
    }
    }
}
