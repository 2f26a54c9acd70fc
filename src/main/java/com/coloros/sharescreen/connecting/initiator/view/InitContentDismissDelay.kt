/*
 * Suspends the calling coroutine for 300 ms, logs, then runs the given dismiss function.
 */
package com.coloros.sharescreen.connecting.initiator.view

import com.coloros.sharescreen.common.utils.LogUtils
import kotlinx.coroutines.delay

/**
 * Invokes [funcOnDismiss] after a short delay
 */
internal suspend fun StartShareActivity.dismissAfterDelay(funcOnDismiss: () -> Unit) {
    // If the coroutine is cancelled during this wait, funcOnDismiss never runs.
    delay(300L)
    LogUtils.log("StartShareActivity", "initContent(), dealOnBottomDismiss")
    funcOnDismiss.invoke()
}
