/*
 * Removes each float window in turn (small, panel, trace, preview), then unregisters the mirage
 * observer, releases panel content, clears the master touch flag and drops the lock state
 * listener.
 */
package com.coloros.sharescreen.floatwindow.floatwindow

import ui.animation.SizeAnimationHelper
import com.coloros.sharescreen.floatwindow.panel.PanelContentManager
import com.coloros.sharescreen.statemanager.observer.ScreenActionObserver

/**
 * 移除所有悬浮窗.
 *
 */
internal suspend fun removeAllWindowJob() {
    SizeAnimationHelper().cancel()
    // Remove window
    FloatWindowManager.removeSmallWindow()
    FloatWindowManager.removePanelWithDefault()
    FloatWindowManager.closeTraceWindow(3)
    FloatWindowManager.removePreviewWindow()
    SizeAnimationHelper().removeListeners()

    // Skipped when no mirage controller exists.
    FloatWindowManager.mirageWindowController?.unregisterMirageObserver()

    // Reset PanelControl
    PanelContentManager.release()
    FloatWindowManager.isMasterTouchingInShareApp = false
    ScreenActionObserver.removeListener(FloatWindowManager.lockStateListener)
}
