/*
 * Receives security page flag callbacks and passes them to the float window manager; framework
 * support decides which callback acts, the display-less one when unsupported and the per-display
 * one when supported. Both log the flag and panel switch state first.
 */
package com.coloros.sharescreen.floatwindow.floatwindow

import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ShareInAppUtil
import com.coloros.sharescreen.floatwindow.panel.PanelContentManager
import com.oplus.app.ISecurityPageController

/**
 * SecurityPageControllerStub 桩控制器.
 *
 */
class SecurityPageControllerStub : ISecurityPageController.Stub() {
    override fun onSecurityPageFlagChanged(isSecurity: Boolean) {
        LogUtil.warn(
            "FloatWindowManager", "onSecurityPageFlagChanged()," +
                " isSecurity=$isSecurity, switch=${PanelContentManager.isPanelStateOn}, " +
                "isFrameworkSupport: ${ShareInAppUtil.isFrameworkSupported()}"
        )
        // With framework support the per-display callback handles the change, so this one returns
        // to avoid applying the flag twice.
        if (ShareInAppUtil.isFrameworkSupported()) {
            return
        }
        FloatWindowManager.changeSecurityAccordingToDisPlayID(isSecurity)
    }

    /**
     * 按显示区分的安全页面变更回调.
     *
     * @param isSecurity 是否安全
     * @param displayId 显示 id.
     */
    override fun onSecurityPageFlagChangedForDisplay(isSecurity: Boolean, displayId: Int) {
        LogUtil.warn(
            "FloatWindowManager", "onSecurityPageFlagChangedForDisplay()," +
                " displayId=$displayId, isSecurity=$isSecurity, switch=${PanelContentManager.isPanelStateOn}"
        )
        // Without framework support this callback only logs.
        if (ShareInAppUtil.isFrameworkSupported()) {
            FloatWindowManager.changeSecurityAccordingToDisPlayID(isSecurity, displayId)
        }
    }
}
