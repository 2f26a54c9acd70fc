/*
 * Classifies touch events as trace-drawing gestures, keeping two flags between calls so the answer
 * for one event depends on earlier DOWN and UP events.
 */
package com.coloros.sharescreen.floatwindow.tracewindow

import android.view.MotionEvent

import androidx.annotation.VisibleForTesting

import com.coloros.sharescreen.common.utils.ShareInAppUtil
import com.coloros.sharescreen.floatwindow.panel.PanelContentManager

object TraceGestureDetector {

    /**
     * Each allowed ACTION_DOWN sets these flags, and an UP from the other context clears one of
     * them.
     */
    private var pendingInAppTrace = false
    private var pendingOutsideTrace = false

    /**
     * 判断手势是否是轨迹绘制手势.
     */
    fun isTraceGesture(inApp: Boolean, motionEvent: MotionEvent): Boolean {
        // A disallowed context returns before the flags are updated, so they keep their earlier
        // values.
        if (!isTraceAllowed(inApp)) {
            return false
        }
        if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
            pendingInAppTrace = !inApp
            pendingOutsideTrace = inApp
        } else if (motionEvent.actionMasked == MotionEvent.ACTION_UP) {
            if (inApp) {
                pendingOutsideTrace = false
            } else {
                pendingInAppTrace = false
            }
        }
        // Example: an allowed out-of-app DOWN sets pendingInAppTrace to true, so later in-app
        // events return true until an out-of-app UP clears it; out-of-app events also need at
        // least three pointers.
        return inApp && pendingInAppTrace || !inApp && pendingOutsideTrace && motionEvent.pointerCount >= 3
    }

    @VisibleForTesting
    fun isTraceAllowed(inApp: Boolean): Boolean {
        if ((inApp && ShareInAppUtil.muted)
            || (!inApp && PanelContentManager.sharingSession.isOpen())) {
            // app内,静音 || app外,屏分
            return true
        }
        return false
    }
}
