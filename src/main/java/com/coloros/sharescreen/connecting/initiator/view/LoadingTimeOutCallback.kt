package com.coloros.sharescreen.connecting.initiator.view

/**
 * Callback when the loading timeout occurs
 */
internal class LoadingTimeOutCallback(private val activity: StartShareActivity) : () -> Unit {
    /**
     * The callback keeps a strong reference to the activity while held.
     */
    override fun invoke() {
        activity.onLoadingTimeOut()
    }
}
