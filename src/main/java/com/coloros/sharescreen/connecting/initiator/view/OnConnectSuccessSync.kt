/*
 * Ends the activity after a successful connection, handing RESULT_OK back to a caller that started
 * it for a result.
 */
package com.coloros.sharescreen.connecting.initiator.view

import android.app.Activity
import com.coloros.sharescreen.common.utils.LogUtils

/**
 * Finish activity for connect success
 */
internal fun StartShareActivity.onConnectSuccessSync() {
    // The result is set before finish() so it is delivered with the closing activity.
    setResult(Activity.RESULT_OK)
    LogUtils.log("StartShareActivity", "Finish activity when connect success.")
    finish()
}
