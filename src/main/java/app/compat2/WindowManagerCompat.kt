/*
 * Adds overlay views to a window manager and supplies overlay window types, picking the route by
 * SDK level and the compat flags in BuildVersion. addViewCompat is the main entry: it resolves a
 * display context, optionally marks the params with a private flag, then hands the view to one of
 * three window managers.
 */
package app.compat2

import android.content.Context
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.oplus.compat.view.WindowManagerNative
import com.oplus.tingle.ipc.Slave

object WindowManagerCompat {

    /**
     * Add a view to the WindowManager
     *
     * @param context The Context
     * @param view    The View
     * @param lp      The LayoutParams
     */
    fun addViewCompat(context: Context, view: View?, lp: LayoutParams) {
        if (view == null) {
            return
        }
        // All later steps use the context from ConfigUtil.getDisplayContext, not the caller's, so
        // the view goes to the window manager that context yields.
        val removeContext = ConfigUtil.getDisplayContext(context)
        // The flag is set before addView because the params are read when the window is added; a
        // failure inside addPrivateFlag is only logged and the add still proceeds.
        if (isDefaultSupported()){
            addPrivateFlag(lp)
        }
        when {
            isAndroid13OrLater() -> {
                val windowManager = Slave.getSystemService(removeContext, Context.WINDOW_SERVICE) as WindowManager
                windowManager.addView(view, lp)
            }
            isFallbackSupported() -> {
                WindowManagerNative.addView(removeContext, view, lp)
            }
            else -> {if(isWindowOverlayOpen(removeContext))
                getWindowManager(removeContext).addView(view, lp)
            else
                LogUtil.logCaution("WindowManagerCompat", "Below R, Window Overlay not Open") }
        }
    }

    /**
     * Get the overlay window type
     *
     * @return The overlay type
     */
    fun getOverlayType() = if (isFallbackSupported()) 2015 else LayoutParams.TYPE_APPLICATION_OVERLAY

    /**
     * Get the legacy overlay window type
     *
     * @return The overlay type
     */
    fun getLegacyOverlayType() = if (isFallbackSupported()) 2008 else LayoutParams.TYPE_APPLICATION_OVERLAY

    fun isWindowOverlayOpen(context: Context): Boolean {
        LogUtil.logTrace("WindowManagerCompat", "isWindowOverlayOpen() ${Settings.canDrawOverlays(context)}")
        return if (isFallbackSupported()) {
              true
            } else{
            Settings.canDrawOverlays(context)
        }
    }

    fun getWindowManager(context: Context): WindowManager {
        return context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    fun addPrivateFlag(params: LayoutParams) {
        try {
            WindowManagerNative.LayoutParamsNative.addPrivateFlag(params, 536870912)
            LogUtil.logNotice("WindowManagerCompat", "addPrivateFlag()")
        } catch (e: Exception) {
            LogUtil.logError("WindowManagerCompat", "addPrivateFlag() Exception: $e")
        }
    }

}
