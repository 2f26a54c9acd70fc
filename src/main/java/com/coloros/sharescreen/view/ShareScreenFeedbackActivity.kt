/*
 * Extends the feedback SDK's activity with two steps. On tablets it sets the SDK's orientation
 * type before the base onCreate runs, and once the base onDestroy has finished it ends the whole
 * process.
 */
package com.coloros.sharescreen.view

import android.os.Bundle
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.LogUtils
import com.customer.feedback.sdk.FeedbackHelper
import com.customer.feedback.sdk.activity.FeedbackActivity
import kotlin.system.exitProcess

class ShareScreenFeedbackActivity : FeedbackActivity() {

    companion object {
        private const val TAG = "ShareScreenFeedbackActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (FoldStateUtil.isTablet()) {
            // getInstance may return null; the safe call then skips setting the orientation type.
            FeedbackHelper.getInstance(BaseApplication.getInstance())?.setCommonOrientationType(13)
        }
        LogUtils.logDebugMessage(TAG, "onCreate, $this")
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        LogUtils.logDebugMessage(TAG, "onDestroy, exit")
        super.onDestroy()
        // Exits with status 0 after the base cleanup, so every other activity and all state in
        // this process end with it.
        exitProcess(0)
    }
}
