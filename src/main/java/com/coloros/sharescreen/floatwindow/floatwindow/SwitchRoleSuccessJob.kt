/*
 * Waits 500 ms, then dismisses the panel; cancelling the coroutine during the wait skips the
 * dismissal.
 */
package com.coloros.sharescreen.floatwindow.floatwindow

import com.coloros.sharescreen.floatwindow.panel.PanelContentManager
import kotlinx.coroutines.delay

/**
 * 切换角色成功后延迟关闭面板.
 *
 */
internal suspend fun onSwitchRoleSuccessJob() {
    delay(500)
    PanelContentManager.dismissPanel()
}
