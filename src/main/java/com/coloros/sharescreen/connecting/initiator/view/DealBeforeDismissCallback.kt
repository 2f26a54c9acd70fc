/*
 * Exposes the activity's dealBeforeDismiss as a no-argument function value for callback
 * parameters.
 */
package com.coloros.sharescreen.connecting.initiator.view

/**
 * Calls [StartShareActivity.dealBeforeDismiss]
 */
internal class DealBeforeDismissCallback(private val activity: StartShareActivity) : () -> Unit {
    override fun invoke() {
        activity.dealBeforeDismiss()
    }
}
