/*
 * Subclasses supply the edge margin, default position, window title and preferences file name, and
 * all positioning flows through the shared params. showFloatView reads the saved "x" and "y" from
 * that file and adds the view. Later changes go through updateLayout, which reaches the window
 * manager only while the view is attached, so flags set before showing take effect when the view
 * is added. displaySize is read once at construction, so callers must call updateDisplaySize or
 * onNavBarStateChange when the usable display changes, or snapping clamps to stale bounds.
 */
package com.coloros.sharescreen.floatwindow.floatwindow

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Point
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.FrameLayout
import app.compat2.WindowManagerCompat
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import kotlin.math.abs

/**
 * A draggable overlay window: added to the window manager at its saved position (or the default
 * one), a tap is a click, and a drag is kept on screen and snaps to the nearer side edge, where the
 * position is saved.
 */
abstract class BaseFloatView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {

    interface OnFloatClickListener {
        fun onFloatClick()
    }

    abstract val edgeMargin: Int

    abstract val defaultPosition: Point

    abstract fun getWindowTitle(): CharSequence

    abstract fun getSavePositionSpName(): String

    private val windowManager = WindowManagerCompat.getWindowManager(context)
    private var displaySize = ScreenSizeUtils.getDisplaySize(context)
    private var clickListener: OnFloatClickListener? = null
    private var downX = 0f
    private var downY = 0f
    private var startX = 0
    private var startY = 0

    /**
     * With START or TOP gravity, x and y are offsets from the top-left corner, which is what the
     * snapping arithmetic below assumes.
     */
    val params = WindowManager.LayoutParams().apply {
        format = PixelFormat.RGBA_8888
        flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        gravity = Gravity.START or Gravity.TOP
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        type = WindowManagerCompat.getLegacyOverlayType()
    }

    fun setOnFloatClickListener(listener: OnFloatClickListener?) {
        clickListener = listener
    }

    fun addFlags(flags: Int) {
        // A bitwise OR adds the flags; if the view is detached, they are only stored and apply at
        // the next add.
        params.flags = params.flags or flags
        updateLayout()
    }

    fun removeFlags(flags: Int) {
        params.flags = params.flags and flags.inv()
        updateLayout()
    }

    /** Adds the window, at the saved position when [restorePosition] and one was saved. */
    fun showFloatView(restorePosition: Boolean) {
        val sp = context.getSharedPreferences(getSavePositionSpName(), Context.MODE_PRIVATE)
        // Either a false restorePosition or a missing "x" key selects defaultPosition; "y" falls
        // back to 0 if only "x" was saved.
        val position = if (restorePosition && sp.contains("x")) Point(sp.getInt("x", 0), sp.getInt("y", 0)) else defaultPosition
        params.x = position.x
        params.y = position.y
        params.title = getWindowTitle()
        WindowManagerCompat.addViewCompat(context, this, params)
    }

    fun removeFromWindow(manager: WindowManager) {
        if (isAttachedToWindow) {
            manager.removeView(this)
        }
    }

    fun updateDisplaySize() {
        displaySize = ScreenSizeUtils.getDisplaySize(context)
    }

    /** Moves the window back inside the display and against its nearer side edge. */
    fun updateFloatPreviewLayout() {
        // Before the first layout the measured size is 0, and WRAP_CONTENT is negative, so the
        // size is then taken as 0.
        val width = if (measuredWidth > 0) measuredWidth else params.width.coerceAtLeast(0)
        val height = if (measuredHeight > 0) measuredHeight else params.height.coerceAtLeast(0)
        // The window goes to the side nearer its centre. For example, with a display 1080 wide,
        // width 200 and margin 20: x=300 has its centre at 400, below 540, so x becomes 20; x=500
        // has its centre at 600, so x becomes 860.
        params.x = if (params.x + width / 2 < displaySize.x / 2) edgeMargin else displaySize.x - edgeMargin - width
        // coerceAtLeast keeps the upper bound at or above edgeMargin, so coerceIn cannot throw
        // when the view is taller than the display.
        params.y = params.y.coerceIn(edgeMargin, (displaySize.y - edgeMargin - height).coerceAtLeast(edgeMargin))
        updateLayout()
        context.getSharedPreferences(getSavePositionSpName(), Context.MODE_PRIVATE).edit()
            .putInt("x", params.x).putInt("y", params.y).apply()
    }

    fun scheduleDelayToEdge(delayMillis: Long) {
        // Each call queues its own run; earlier pending runs are not cancelled.
        postDelayed({ updateFloatPreviewLayout() }, delayMillis)
    }

    /** The navigation bar changed the usable display: the window moves back inside it. */
    fun onNavBarStateChange() {
        updateDisplaySize()
        updateFloatPreviewLayout()
    }

    private fun updateLayout() {
        if (isAttachedToWindow) {
            windowManager.updateViewLayout(this, params)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                // Moves are measured from this press, so each MOVE sets an absolute offset and
                // rounding does not accumulate.
                startX = params.x
                startY = params.y
            }

            MotionEvent.ACTION_MOVE -> {
                params.x = startX + (event.rawX - downX).toInt()
                params.y = startY + (event.rawY - downY).toInt()
                updateLayout()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A press that moved no more than the touch slop is a click.
                if (event.actionMasked == MotionEvent.ACTION_UP && abs(event.rawX - downX) <= TOUCH_SLOP &&
                    abs(event.rawY - downY) <= TOUCH_SLOP
                ) {
                    clickListener?.onFloatClick()
                } else {
                    // ACTION_CANCEL always lands here, so a cancelled press never counts as a
                    // click.
                    updateFloatPreviewLayout()
                }
            }
        }
        // Consuming every event, including DOWN, is what makes the later MOVE and UP events arrive
        // here.
        return true
    }

    private companion object {
        /**
         * Compared against raw pixel deltas, not scaled by screen density.
         */
        const val TOUCH_SLOP = 8
    }
}
