/*
 * Suspends the calling coroutine for 700 ms, logs, then runs the given show function.
 */
package com.coloros.sharescreen.connecting.initiator.view

import com.coloros.sharescreen.common.utils.LogUtils
import kotlinx.coroutines.delay

/**
 * Invokes [funcOnShow] after a short delay
 */
internal suspend fun StartShareActivity.showAfterDelay(funcOnShow: () -> Unit) {
    // If the coroutine is cancelled during this wait, funcOnShow never runs.
    delay(700L)
    LogUtils.log("StartShareActivity", "initContent(), showOrUpdateListPopUpWindowIfNeed")
    funcOnShow.invoke()
}
