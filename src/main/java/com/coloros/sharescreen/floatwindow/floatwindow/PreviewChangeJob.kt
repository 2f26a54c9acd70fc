/*
 * Copies the current preview width and height into the preview view, then refreshes its float
 * layout; nothing happens when no preview view exists.
 */
package com.coloros.sharescreen.floatwindow.floatwindow

import com.coloros.sharescreen.statemanager.biz.state.CurrentState

/**
 * 预览布局变化 JOb .
 *
 */
internal suspend fun onPreviewChangeJob() {
    FloatWindowManager.previewView?.updatePreviewSize(
        CurrentState.previewWidth, CurrentState.previewHeight
    )
    FloatWindowManager.previewView?.updateFloatPreviewLayout()
}
