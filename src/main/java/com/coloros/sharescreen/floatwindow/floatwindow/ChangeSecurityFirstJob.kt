package com.coloros.sharescreen.floatwindow.floatwindow

/**
 * 按显示 ID 变更安全页面状态的任务（类型 1）.
 *
 * @param newFlag 是否为安全页面
 */
internal suspend fun changeSecurityFirstJob(newFlag: Boolean) {
    FloatWindowManager.isInSecurityPage = newFlag
    // The flag is inverted here, so a security page passes false.
    FloatWindowManager.operateTraceChanged(!newFlag, 1)
}
