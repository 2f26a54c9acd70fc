/*
 * Exposes the activity's dealOnBottomDismiss as a no-argument function value for callback
 * parameters.
 */
package com.coloros.sharescreen.connecting.initiator.view

/**
 * Calls [StartShareActivity.dealOnBottomDismiss]
 */
internal class DealOnBottomDismissCallback(
    private val activity: StartShareActivity
) : () -> Unit {
    override fun invoke() {
        activity.dealOnBottomDismiss()
    }
}
