package com.coloros.sharescreen.connecting.initiator.view

import com.coloros.sharescreen.common.extensions.dismissWhenShowing
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.connecting.initiator.viewmodel.StartShareViewModel

internal class TopDialogTypeHandler(
    private val model: StartShareViewModel,
    private val activity: StartShareActivity
) : (Int?) -> Unit {
    override fun invoke(type: Int?) {
        LogUtils.debug(
            "StartShareActivity",
            "startObserve, topDialogType: ${model.secondaryProgressLiveData.value}"
        )
        // Types 1 and 2 set state 6 before showing the reject or timeout dialog. Type 3 shows the
        // error dialog and leaves the state alone. Null and other values do nothing.
        when (type) {
            1 -> {
                model.stateLiveData.value = 6
                StartShareActivity.showRejectDialog(activity)
            }
            2 -> {
                model.stateLiveData.value = 6
                StartShareActivity.showTimeoutDialog(activity)
            }
            3 ->
                StartShareActivity.showErrorDialog(activity)
            // Type 0 closes whichever of these three dialogs exist and are showing.
            0 -> {
                StartShareActivity.getRationalDialog(activity)?.dismissWhenShowing()
                StartShareActivity.getInvitationDialog(activity)?.dismissWhenShowing()
                StartShareActivity.getNoResponseDialog(activity)?.dismissWhenShowing()
            }
        }
    }
}
