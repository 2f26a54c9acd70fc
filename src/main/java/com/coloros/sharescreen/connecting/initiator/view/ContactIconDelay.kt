package com.coloros.sharescreen.connecting.initiator.view

import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import kotlinx.coroutines.delay

/**
 * Run contact icon delay
 *
 * In split screen the progress status is set to 6 for a short time and then back to 1.
 */
internal suspend fun StartShareActivity.runContactIconDelay() {
    // Only in split screen does the status flip to 6 for 500 ms; icon reset and keyboard hiding
    // always run.
    if (ScreenSizeUtils.isInSplitScreen(this@runContactIconDelay)) {
        LogUtils.log("StartShareActivity", "delay")
        viewModel.progressLiveData.value = 6
        delay(500L)
        viewModel.progressLiveData.value = 1
    }
    resetContactIconState()
    showSoftInput(false)
}
