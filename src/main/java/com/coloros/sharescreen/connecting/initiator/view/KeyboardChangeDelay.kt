package com.coloros.sharescreen.connecting.initiator.view

import kotlinx.coroutines.delay

/**
 * 键盘状态变化
 * On keyboard state changed after delay
 */
internal suspend fun StartShareActivity.onKeyboardChangeDelay() {
    delay(600L)
    // Both updates run only after 600 ms, in this order.
    updateKeyboardState(true)
    setInteractive(false)
}
