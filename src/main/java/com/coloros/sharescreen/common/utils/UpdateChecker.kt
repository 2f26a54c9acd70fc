/*
 * Starts an update check from an activity through the t6 builder chain, with a centered dialog
 * style and a content text colour, and reports each result to an optional callback.
 */
package com.coloros.sharescreen.common.utils

import android.app.Activity
import com.support.dialog.R
import t6.a_2
import t6.b_2.b_3

class UpdateChecker {
    /**
     * Check out update.
     *
     * @param activity current activity.
     * @param callback check back action.
     */
    fun checkUpdate(activity: Activity, callback: ((Int, Int) -> Unit)? = null) {
        LogUtils.logDebug("SauChecker", "checkUpdate()")
        b_3(activity, R.style.COUIAlertDialog_Center)
            .q(R.color.coui_alert_dialog_content_text_color)
            .p(
                object : a_2() {
                    // The base a() runs first. The callback then gets only sauResult and
                    // pointCode; buttonClicked is logged but not passed on. With a null callback
                    // the result is only logged.
                    override fun a(sauResult: Int, pointCode: Int, buttonClicked: Boolean) {
                        super.a(sauResult, pointCode, buttonClicked)
                        LogUtils.logInfo("SauChecker", "onCheckResultBack() $sauResult, $pointCode, $buttonClicked")
                        callback?.invoke(sauResult, pointCode)
                    }
                },
            ).o().R()
    }

    companion object
}
