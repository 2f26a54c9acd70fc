/*
 * Wraps PreviewActivity.endScreenSharing as a no-argument function object for use as a callback.
 */
package com.coloros.sharescreen.sharing.view

internal class EndScreenSharingAction(val receiver: PreviewActivity) : () -> Unit {
    override fun invoke() = receiver.endScreenSharing()
}
