/*
 * Maps each integer progress status from the view model onto an activity dialog action. Status 2
 * shows number input, 1 dismisses the initiator dialog and clears the popup window, 3 shows
 * connect failure and 4 shows a network exception. Both 5 and 6 show the loading dialog.
 */
package com.coloros.sharescreen.connecting.initiator.view

import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.connecting.initiator.viewmodel.StartShareViewModel

/**
 * Observer of [StartShareViewModel.progressLiveData]
 *
 * Updates the dialogs of the activity for each status
 */
internal class StartObserveCallback(
    private val model: StartShareViewModel,
    private val activity: StartShareActivity
) : (Int?) -> Unit {
    override fun invoke(status: Int?) {
        LogUtils.log("StartShareActivity", "startObserve, inputNumberDialogStatus: ${model.progressLiveData.value}")
        // Null, 0 and any status outside 1 to 6 match no action branch, so nothing changes.
        when (status) {
            0 -> {
                // nothing to do
            }
            2 -> {
                activity.showInputNumberDialog()
            }
            1 -> {
                activity.dismissInitiatorDialog()
                activity.setPopupWindow(null)
            }
            3 -> {
                activity.showConnectFailedDialog()
            }
            4 -> {
                activity.showNetworkExceptionDialog()
            }
            5 -> {
                activity.showLoadingDialog()
            }
            6 -> {
                activity.showLoadingDialog()
            }
        }
    }
}
