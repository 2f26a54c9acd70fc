package com.coloros.sharescreen.connecting.initiator.view

import kotlinx.coroutines.delay

/**
 * 编辑器获焦检查
 * Check editor focus after delay
 */
internal suspend fun StartShareActivity.checkEditTextFocusDelay() {
    delay(500L)
    // Focus is read after the 500 ms wait, not when called.
    if (isEditTextFocused) {
        showOrUpdateListPopUpWindowIfNeed()
    }
}
