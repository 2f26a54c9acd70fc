package com.coloros.sharescreen.connecting.initiator.view

import com.coloros.sharescreen.common.extensions.dismissWhenShowing

/**
 * First callback of the no response dialog: dismisses it and resets the progress states
 */
internal class NoResponseDialogConfirm(private val activity: StartShareActivity) : (Boolean) -> Unit {
    override fun invoke(t: Boolean) {
        activity.noResponseDialog?.dismissWhenShowing()
        // The Boolean is ignored; secondary progress clears before status 1 reaches the observer.
        activity.viewModel.secondaryProgressLiveData.value = 0
        activity.viewModel.progressLiveData.value = 1
    }
}
