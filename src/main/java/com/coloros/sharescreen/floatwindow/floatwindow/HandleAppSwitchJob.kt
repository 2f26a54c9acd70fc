/*
 * Turns an app switch flag into foreground changes: entering always reports foreground, while
 * exiting reports background only if the application really is in the background.
 */
package com.coloros.sharescreen.floatwindow.floatwindow

import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.LogUtil

/**
 * APP 切换 Job.
 *
 * @param switchFlag 取值：1 进入，0 退出
 */
internal suspend fun handleAppSwitchJob(switchFlag: Int) {
    // Flags other than 1 and 0 do nothing.
    when (switchFlag) {
        1 -> {
            FloatWindowManager.postForegroundChange(true)
        }
        0 -> {
            LogUtil.warn("FloatWindowManager", "APP_SWITCH_EXIT ${BaseApplication.app().isInBackground()}")
            if (BaseApplication.app().isInBackground()) {
                FloatWindowManager.postForegroundChange(false)
            }
        }
        else -> {}
    }
}
