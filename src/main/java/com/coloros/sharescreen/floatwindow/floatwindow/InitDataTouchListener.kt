/*
 * Forwards every touch event to the trace window manager, passing 2 only when in-app sharing is on
 * and muted, and 1 otherwise, including muted without sharing.
 */
package com.coloros.sharescreen.floatwindow.floatwindow

import android.view.MotionEvent
import com.coloros.sharescreen.common.utils.ShareInAppUtil
import com.coloros.sharescreen.floatwindow.tracewindow.TraceWindowManager

/**
 * 触屏事件监听器，将触摸事件分发给 TraceWindowManager.
 *
 */
object InitDataTouchListener : (MotionEvent) -> Unit {
    override fun invoke(motionEvent: MotionEvent) {
        if (ShareInAppUtil.sharing && ShareInAppUtil.muted) {
            TraceWindowManager.instance.dispatchMotionEvent(motionEvent, 2)
        } else {
            TraceWindowManager.instance.dispatchMotionEvent(motionEvent, 1)
        }
    }
}
