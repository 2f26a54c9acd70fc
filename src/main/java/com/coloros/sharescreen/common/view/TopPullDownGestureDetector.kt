/*
 * Detects a downward swipe that starts inside a strip along the top of the screen and reports it
 * to a listener at most once per gesture. The owner passes each touch event to onTouchEvent.
 * ACTION_DOWN records the start point. ACTION_MOVE fires on a mostly vertical drag of over 100 px,
 * and ACTION_UP fires on a fast downward fling instead. The triggered flag blocks repeat firing,
 * and reset on up or cancel clears it and releases the velocity tracker. updateBounds must be
 * called again when rotation changes.
 */
package com.coloros.sharescreen.common.view

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import com.coloros.sharescreen.common.utils.AudioStateUtil
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import kotlin.math.abs

class TopPullDownGestureDetector(
    context: Context,
    private val gestureListener: GestureListener,
    rotation: Rotation = Rotation.ROTATION_0
) {
    private var velocityTracker: VelocityTracker? = null
    private var triggered = false
    /**
     * Strip starting at the origin, as tall as the status bar, whose width depends on rotation; it
     * is set only by updateBounds.
     */
    private var touchArea = Rect()
    /**
     * -1 marks that no gesture is in progress; touchArea starts at x 0, so it never contains (-1,
     * -1), and move or up events without a prior down are ignored.
     */
    private var startX = -1
    private var startY = -1
    private var screenWidth = 0
    private var screenHeight = 0
    private var statusBarHeight = 0
    private var touchSlop = 0
    private var minFlingVelocity = 0
    private var maxFlingVelocity = 0

    enum class Rotation {
        ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270
    }

    interface GestureListener {
        fun onPullDown()
    }

    init {
        val point: Point = ScreenSizeUtils.getShortLongSize(context)
        screenWidth = point.x
        screenHeight = point.y
        statusBarHeight = AudioStateUtil.getStatusBarHeight(context)
        // Must come after the size fields are assigned, since updateBounds reads them.
        updateBounds(rotation)

        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
        maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity
    }

    fun trackVelocity(event: MotionEvent) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker?.addMovement(event)
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        trackVelocity(event)

        val action = event.action
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x.toInt()
                startY = event.y.toInt()
                // Returns true only for downs inside the strip, so the caller keeps receiving that
                // gesture; all other events return false.
                if (touchArea.contains(startX, startY)) {
                    return true
                }
            }

            MotionEvent.ACTION_MOVE -> if (!triggered && touchArea.contains(startX, startY)) {
                val deltaX: Int = event.x.toInt() - startX
                val deltaY: Int = event.y.toInt() - startY
                val absSpanX = abs(deltaX)
                val absSpanY = abs(deltaY)
                velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                // pulled down more than 100px and mostly vertically
                if (deltaY > 100 && absSpanY > absSpanX) {
                    triggered = true
                    gestureListener.onPullDown()
                }
            }

            MotionEvent.ACTION_UP -> {
                if (!triggered && touchArea.contains(startX, startY)) {
                    val deltaX: Int = event.x.toInt() - startX
                    val deltaY: Int = event.y.toInt() - startY
                    val absSpanX = abs(deltaX)
                    velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                    // Catches short quick swipes that the move check misses, e.g. deltaY 40,
                    // deltaX 10, 2000 px/s; the velocity's sign is ignored, but deltaY > absSpanX
                    // still requires net downward travel.
                    if (abs(velocityTracker?.getYVelocity() ?: 0f) > minFlingVelocity &&
                        deltaY > absSpanX
                    ) {
                        triggered = true
                        gestureListener.onPullDown()
                    }
                }
                // Clears triggered so the next gesture can fire again.
                reset()
            }

            MotionEvent.ACTION_CANCEL -> {
                reset()
            }
        }
        return false
    }

    fun recycleTracker() {
        velocityTracker?.recycle()
        // Nulled so trackVelocity obtains a fresh tracker on the next event.
        velocityTracker = null
    }

    fun reset() {
        triggered = false
        startX = -1
        startY = -1
        recycleTracker()
    }

    /**
     * For 90 and 270 the strip spans screenHeight instead of screenWidth.
     */
    fun updateBounds(rotation: Rotation) {
        when (rotation) {
            Rotation.ROTATION_0, Rotation.ROTATION_180 -> {
                touchArea.set(0, 0, screenWidth, statusBarHeight)
            }
            Rotation.ROTATION_90, Rotation.ROTATION_270 -> {
                touchArea.set(0, 0, screenHeight, statusBarHeight)
            }
        }
    }

    companion object
}
