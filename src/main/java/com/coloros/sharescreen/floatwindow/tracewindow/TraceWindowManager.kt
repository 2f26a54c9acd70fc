/*
 * Draws touch traces over shared content using two overlay windows, each selected by a bit in an
 * int flag. One window covers whole-screen sharing; the other sits on a separate app-share
 * display. createWindow and removeWindow test the bits and route to guarded create and remove
 * pairs. Those pairs keep shareScreenCreated and appShareCreated, so repeated calls add or remove
 * a view at most once. dispatchMotionEvent copies incoming touches and hands them, on the main
 * thread, to whichever TouchTraceView currently exists; until a view exists, its events are
 * dropped by the null-safe calls.
 */
package com.coloros.sharescreen.floatwindow.tracewindow

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.view.MotionEvent
import android.view.WindowManager

import androidx.annotation.VisibleForTesting

import app.compat2.BuildVersion
import app.compat2.WindowManagerCompat

import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ShareInAppUtil
import com.coloros.sharescreen.floatwindow.FloatWindowApplication
import com.coloros.sharescreen.floatwindow.floatwindow.FloatWindowManager
import com.coloros.sharescreen.floatwindow.panel.PanelContentManager

import kotlin.LazyThreadSafetyMode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TraceWindowManager private constructor() {
    companion object {
        private const val TAG = "TraceWindowManager"
        /**
         * Bit values for the flag arguments; a flag of 3 selects both windows.
         */
        private const val SHARE_SCREEN_FLAG = 1
        private const val APP_SHARE_FLAG = 2

        /**
         * Single shared instance, built once under a lock on first access; the constructor is
         * private.
         */
        val instance: TraceWindowManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TraceWindowManager() }
    }

    /**
     * Looked up from the application context on every access rather than cached;
     * removeWindowForShareScreen detaches touchView through it.
     */
    private val windowManager: WindowManager get() = WindowManagerCompat.getWindowManager(FloatWindowApplication.appContext)
    var touchView: TouchTraceView? = null
        private set
    var appShareView: TouchTraceView? = null
    /**
     * Window manager of the app-share display's window context; the app-share view is removed
     * through this same manager it was added with.
     */
    private var displayWindowManager: WindowManager? = null
    private var shareScreenCreated = false
    private var appShareCreated = false

    @VisibleForTesting
    fun checkTraceViewConditions(): Boolean {
        LogUtil.debug(TAG, "checkTraceViewConditions() ${ShareInAppUtil.sharing} && " +
                "${!FloatWindowManager.isRenderSwitched} && " +
                "${PanelContentManager.isPanelStateOn} && " +
                "(${ShareInAppUtil.muted} || "+
                "${PanelContentManager.sharingSession.isOpen()})")
        // True only when in-app sharing is active, rendering is not switched, the panel is on, and
        // either muted is set or the sharing session is open. App-share creation needs true here,
        // while app-share removal needs false.
        return ShareInAppUtil.sharing &&
                !FloatWindowManager.isRenderSwitched &&
                PanelContentManager.isPanelStateOn &&
                (ShareInAppUtil.muted || PanelContentManager.sharingSession.isOpen())
    }

    fun dispatchMotionEvent(motionEvent: MotionEvent, flag: Int, inShareApp: Boolean = false) {
        // for share screen
        if (hasFlag(flag, SHARE_SCREEN_FLAG)) {
            // Copies the event because the launched block runs later on the main thread, possibly
            // after the caller has recycled the original; the copy is recycled once dispatched.
            val screenMotionEvent = MotionEvent.obtain(motionEvent)
            CoroutineScope(Dispatchers.Main).launch {
                touchView?.dispatchMotionEvent(screenMotionEvent)
                screenMotionEvent.recycle()
            }
        }
        // for app share
        if (hasFlag(flag, APP_SHARE_FLAG)) {
            // A recognised trace gesture ends the call here for app share only; the share-screen
            // copy above has already been queued.
            if (TraceGestureDetector.isTraceGesture(inShareApp, motionEvent)) {
                return
            }

            if (inShareApp) {
                val newMotionEvent = MotionEvent.obtain(motionEvent)
                CoroutineScope(Dispatchers.Main).launch {
                    appShareView?.dispatchMotionEvent(newMotionEvent)
                    newMotionEvent.recycle()
                }
               return
            }

            val appMotionEvent = MotionEvent.obtain(motionEvent)
            CoroutineScope(Dispatchers.Main).launch {
                appShareView?.dispatchMotionEvent(appMotionEvent)
                appMotionEvent.recycle()
            }
        }
    }

    private fun createLayoutParams(): WindowManager.LayoutParams {
        // A fresh params object is built on each call, so the two windows never share one
        // instance.
        return WindowManager.LayoutParams().apply {
            type = WindowManagerCompat.getOverlayType()
            format = PixelFormat.RGBA_8888
            // overlay that neither takes focus nor receives touches
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                    WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            title = "Share_Screen_TouchTrace"
        }
    }

    @VisibleForTesting
    fun initWindow(context: Context) {
        LogUtil.debug(TAG, "initWindow()")
        val view = TouchTraceView(context)
        touchView = view
        WindowManagerCompat.addViewCompat(context, view, createLayoutParams())
    }

    @SuppressLint("WrongConstant")
    @VisibleForTesting
    fun initWindowForAppShare(context: Context) {
        if (!BuildVersion.isDefaultSupported()) {
            LogUtil.debug(TAG, "not support addView on virtual display when below S")
            return
        }
        // Display lookup and view setup run in a main-thread coroutine, so this method returns
        // before the view is added; for that reason, removal checks attachment first.
        CoroutineScope(Dispatchers.Main).launch {
            LogUtil.debug(TAG, "initWindowForAppShare")
            val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val display = ShareInAppUtil.findDisplayByName(
                displayManager, "Mirage_appshare_display"
            )
            // The view is stored even when no display is found, but it is only added to a window
            // when a display exists.
            appShareView = TouchTraceView(context, false, display)
            if (display != null) {
                // A window context bound to the found display and the overlay type yields a window
                // manager that places the view on that display rather than the default one.
                val context = context.createWindowContext(
                    display,
                    WindowManagerCompat.getOverlayType(),
                    null
                )
                displayWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                displayWindowManager?.addView(appShareView, createLayoutParams())
            }
        }
    }

    /**
     * Each set bit is handled on its own, so flag 3 tries both windows, and each is still subject
     * to its own guard.
     */
    fun createWindow(context: Context, flag: Int) {
        LogUtil.debug(TAG, "createWindow flag:$flag")
        if (hasFlag(flag, SHARE_SCREEN_FLAG)) {
            createShareScreenWindow(context)
        }

        if (hasFlag(flag, APP_SHARE_FLAG)) {
            createAppShareWindow(context)
        }
    }

    fun removeWindow(flag: Int) {
        LogUtil.debug(TAG, "removeWindow flag:$flag")
        if (hasFlag(flag, SHARE_SCREEN_FLAG)) {
            removeWindowForShareScreen()
        }
        if (hasFlag(flag, APP_SHARE_FLAG)) {
            removeWindowForAppShare()
        }
    }

    @VisibleForTesting
    fun createAppShareWindow(context: Context) {
        LogUtil.debug(TAG, "createWindowForAppShare() $appShareCreated")
        if (appShareCreated || !checkTraceViewConditions()) {
            LogUtil.warn(TAG, "createWindowForAppShare() check return");
            return
        }
        // Set before the asynchronous init, so a second call made in the meantime returns early.
        appShareCreated = true

        initWindowForAppShare(context)
    }

    @VisibleForTesting
    fun removeWindowForAppShare() {
        LogUtil.debug(TAG, "removeWindowForAppShare() $appShareCreated")
        // Removal goes ahead only once checkTraceViewConditions is false; while the trace
        // conditions still hold, the window stays.
        if (!appShareCreated || checkTraceViewConditions()) {
            LogUtil.warn(TAG, "removeWindowForAppShare() check return");
            return
        }
        appShareCreated = false
        appShareView?.let {
            // Skips removeView when the asynchronous add has not run yet or no display was found,
            // since WindowManager throws when asked to remove a view it does not hold.
            if (it.isAttachedToWindow) {
                displayWindowManager?.removeView(it)
            }
            appShareView = null
        }
    }

    @VisibleForTesting
    fun createShareScreenWindow(context: Context) {
        LogUtil.debug(
            TAG, "createWindowForShareScreen $shareScreenCreated " +
                "${FloatWindowManager.isInSecurityPage} ${PanelContentManager.isPanelStateOn}"
        )
        // No window is created while a security page is showing, while the panel is off, or when
        // one already exists.
        if (shareScreenCreated ||
            FloatWindowManager.isInSecurityPage ||
            !PanelContentManager.isPanelStateOn
        ) {
            LogUtil.warn(TAG, "createWindowForShareScreen() check return")
            return
        }
        // Marked before initWindow adds the view, so later calls skip creation.
        shareScreenCreated = true
        initWindow(context)
    }

    @VisibleForTesting
    fun removeWindowForShareScreen() {
        LogUtil.debug(TAG, "removeWindowForShareScreen isCreated:$shareScreenCreated")
        if (!shareScreenCreated) {
            return
        }
        shareScreenCreated = false
        touchView?.let {
            windowManager.removeView(it)
            touchView = null
        }
    }

    @VisibleForTesting
    fun hasFlag(flag: Int, target: Int): Boolean {
        // Infix and binds tighter than !=, so this reads as (flag and target) != 0. For flag 3 and
        // target 2, 3 and 2 is 2, giving true; flag 1 gives 0, so false.
        return flag and target != 0
    }
}
