/*
 * Answers questions about the screen and the window the app runs in: whether the app shows as a
 * zoom window or in split screen, and what the display size is. Full resolution comes from
 * OplusCompactWindowManager. It falls back to the default display's real metrics, which in turn
 * use 1080 by 1920 when an edge reads as non-positive. Resolutions also travel as strings of the
 * form width_height: parseResolution reads them, and getScreenSize falls back to the display size
 * when parsing fails. computeScale gives the factor that fits one size inside another.
 */
package com.coloros.sharescreen.common.utils

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.Surface
import android.view.WindowManager
import androidx.core.util.Consumer
import androidx.window.core.ExperimentalWindowApi
import androidx.window.embedding.SplitController
import androidx.window.embedding.SplitInfo
import com.coloros.sharescreen.common.base.BaseApplication
import com.oplus.compactwindow.OplusCompactWindowManager
import com.oplus.zoomwindow.OplusZoomWindowInfo
import com.oplus.zoomwindow.OplusZoomWindowManager
import app.compat2.SplitControllerCompat

object ScreenSizeUtils {
    /**
     * Determine if the window that contains the specified context is displaying a small window
     */
    @JvmStatic
    fun isZoomWindowShown(context: Context): Boolean {
        // The main zoom state is checked first, by package name. If it belongs to another package,
        // the extension bundle's ZoomWindows list is searched for the first entry with this
        // package. Any throwable, including first finding no match, is logged and gives false, as
        // does a null state.
        try {
            val zoomWindowState = OplusZoomWindowManager.getInstance()?.currentZoomWindowState
            zoomWindowState?.let { state ->
                if (context.applicationInfo.packageName == state.zoomPkg) {
                    return state.windowShown
                }
                // check extension windows
                state.extension?.getParcelableArrayList(
                    "ZoomWindows",
                    OplusZoomWindowInfo::class.java
                )?.first {
                    context.applicationInfo.packageName == it.zoomPkg
                }?.let {
                    LogUtils.logError(TAG, it.windowShown.toString())
                    return it.windowShown
                }
            }
        } catch (e: Throwable) {
            LogUtils.logError(TAG, "getCurrentZoomWindowState: e=${e.message}")
        }
        return false
    }

    /**
     * get full screen resolution
     *
     * @return the full screen resolution String
     */
    @JvmStatic
    fun getScreenResolutionKey(context: Context): String {
        // The key is written in the natural orientation. At rotation 0 or 180 it is x_y; otherwise
        // the edges are swapped, so a size of 2400 by 1080 read at ROTATION_90 gives 1080_2400.
        val size: Point = getFullScreenResolution(context)

        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val rotation: Int = manager.defaultDisplay.rotation

        val resolutionKey = if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            "${size.x}_${size.y}"
        } else {
            "${size.y}_${size.x}"
        }

        return resolutionKey
    }

    /**
     * get full screen resolution
     *
     * @return the full screen resolution Point
     */
    @JvmStatic
    fun getFullScreenResolution(context: Context): Point {
        // Any throwable from the compact window manager falls back to the real metrics of the
        // default display.
        return try {
            val manager = OplusCompactWindowManager.getInstance()
            manager.realSize
        } catch (throwable: Throwable) {
            LogUtils.logError(TAG, "getFullScreenResolution error ${throwable.message}")
            getDisplaySize(context)
        }
    }

    @JvmStatic
    @ExperimentalWindowApi
    fun isInSplitScreen(activity: Activity?): Boolean {
        activity ?: return false
        // When splits are supported, embedding is asked of SplitController, and a failure there counts
        // as not split.
        return if (SplitControllerCompat.isSplitSupported()) {
            try {
                // window 1.0.0 has no isActivityEmbedded: a listener run in place is handed the
                // splits that hold the activity as soon as it is added.
                var embedded = false
                val listener = Consumer<List<SplitInfo>> { embedded = it.isNotEmpty() }
                SplitController.getInstance().addSplitListener(activity, { it.run() }, listener)
                // Removing the listener right after adding it keeps it from outliving this call,
                // and embedded has already been set by then.
                SplitController.getInstance().removeSplitListener(listener)
                embedded
            } catch (e: Exception) {
                LogUtils.logError(TAG, "isActivityEmbedded: e=${e.message}")
                return false
            }
        } else {
            // Without split support, only tablets and folded devices can count as split. The
            // activity is taken as split when the package that
            // ConfigUtil.getCurrentBasePackageName(false) reports differs from its own.
            if (FoldStateUtil.isTablet() || FoldStateUtil.isFolded()) {
                ConfigUtil.getCurrentBasePackageName(false) != activity.packageName
            } else {
                false
            }
        }
    }

    fun getDisplaySize(context: Context): Point {
        val mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        mWindowManager.defaultDisplay.getRealMetrics(metrics)
        var displayWidth = metrics.widthPixels
        // Each non-positive edge is replaced on its own by its default, so a bad width with a good
        // height mixes a real value with a default one.
        if (displayWidth <= 0) {
            LogUtils.logError(TAG, "display size w error")
            displayWidth = FULL_SCREEN_DEFAULT_SHORT_EDGE
        }
        var displayHeight = metrics.heightPixels
        if (displayHeight <= 0) {
            LogUtils.logError(TAG, "display size h error")
            displayHeight = FULL_SCREEN_DEFAULT_LONG_EDGE
        }
        return Point(displayWidth, displayHeight)
    }

    fun getShortLongSize(context: Context): Point {
        val size: Point = getDisplaySize(context)
        val w = size.x
        val h = size.y
        // Orders the edges regardless of rotation, so 2400 by 1080 becomes (1080, 2400). Equal
        // edges give the same value twice.
        val shortEdge = if (w < h) w else h
        val longEdge = if (w < h) h else w
        return Point(shortEdge, longEdge)
    }

    fun getScreenSize(context: Context, resolution: String?): Point {
        // A resolution string that cannot be parsed is logged and replaced with the current
        // display size, so the result is never null.
        var size = parseResolution(resolution)
        if (size == null) {
            LogUtils.logWarn(TAG, "can not get screen size! resolution:$resolution")
            size = getDisplaySize(context)
        }
        return size
    }

    fun parseResolution(resolution: String?): Point? {
        var size: Point? = null
        try {
            // Only a non-blank string with exactly one separator gives a point: 1080_2400 gives
            // (1080, 2400), while 1080x2400 or 1_2_3 give null. A non-number part, such as in w_h,
            // throws a NumberFormatException that is caught, and the result is also null.
            if (resolution.isNullOrBlank().not()) {
                val wh = resolution!!.split(DEFAULT_RESOLUTION_SEPARATOR)
                if (wh.size == 2) { // exactly 2
                    val w = wh[0].toInt()
                    val h = wh[1].toInt()
                    size = Point(w, h)
                }
            }
        } catch (e: Exception) {
            LogUtils.logWarn(TAG, "get screen size error! resolution:$resolution, exception:$e")
        }
        return size
    }

    fun computeScale(
        sourceWidth: Float,
        sourceHeight: Float,
        targetWidth: Float,
        targetHeight: Float
    ): Float {
        var scale = 1.0f
        // Any non-positive dimension leaves the scale at 1. Otherwise it is the factor that fits
        // the source inside the target: a source with a wider aspect than the target is limited by
        // width, and any other by height. Example: source 1920x1080 into target 1080x1080 compares
        // ratios of 1.78 and 1, so the scale is 1080/1920 = 0.5625.
        if (!(sourceWidth <= 0) && !(sourceHeight <= 0) && !(targetWidth <= 0) && !(targetHeight <= 0)) {
            scale = if ((sourceWidth / sourceHeight) > (targetWidth / targetHeight)) {
                targetWidth / sourceWidth
            } else {
                targetHeight / sourceHeight
            }
        }
        return scale
    }

    fun getDensity(): Float {
        // Uses the application instance from BaseApplication rather than a caller's context.
        val context = BaseApplication.getInstance()
        return context.resources.displayMetrics.density
    }

    private const val TAG = "ScreenSizeUtils"

    /**
     * full screen default Resolution 1080 * 1920
     */
    private const val FULL_SCREEN_DEFAULT_LONG_EDGE = 1920
    private const val FULL_SCREEN_DEFAULT_SHORT_EDGE = 1080

    private const val DEFAULT_RESOLUTION_SEPARATOR = "_"
}
