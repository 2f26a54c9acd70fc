/*
 * Builds a MirageWindowController from the float window manager's share state manager and transfer
 * helper, but only when both the framework and the ROM version support sharing; otherwise it logs
 * a warning.
 */
package com.coloros.sharescreen.floatwindow.floatwindow

import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.RomVersionUtil
import com.coloros.sharescreen.common.utils.ShareInAppUtil
import com.coloros.sharescreen.floatwindow.panel.MirageWindowController

/**
 * MirageWindowControllerFactory 控制器工厂.
 *
 */
internal object MirageWindowControllerFactory : () -> MirageWindowController? {
    override fun invoke(): MirageWindowController? {
        if (ShareInAppUtil.isFrameworkSupported() && RomVersionUtil.isVersionShareSupported()) {
            return MirageWindowController(
                FloatWindowManager.shareStateManager, FloatWindowManager.transferHelper
            )
        } else {
            LogUtil.warning("FloatWindowManager", "mirageWindowController is null")
        }
        // Callers must handle null, which here means the device lacks that support.
        return null
    }
}
