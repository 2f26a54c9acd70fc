package com.coloros.sharescreen.floatwindow.floatwindow

/**
 * 按显示 ID 变更安全页面状态的任务（类型 2）.
 * @param newFlag 是否为安全页面
 */
internal suspend fun changeSecurityRenderJob(newFlag: Boolean) {
    FloatWindowManager.isRenderSwitched = newFlag
    // Inverted flag again; type 2 sets this apart from the type 1 job.
    FloatWindowManager.operateTraceChanged(!newFlag, 2)
}
