package com.coloros.sharescreen.connecting.initiator.view

/**
 * Shows or updates the list pop up window if needed
 */
internal class ShowOrUpdatePopupCallback(
    private val activity: StartShareActivity
) : () -> Unit {
    /**
     * Wraps the call as a function object holding the activity reference.
     */
    override fun invoke() {
        activity.showOrUpdateListPopUpWindowIfNeed()
    }
}
