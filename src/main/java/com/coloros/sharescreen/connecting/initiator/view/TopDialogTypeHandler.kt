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
        // Types 1 and 2 set state 6 before showing the no-response or status dialog. Type 3 shows
        // the notification rationale and leaves the state alone. Null and other values do nothing.
        when (type) {
            1 -> {
                model.progressLiveData.value = 6
                activity.showNoResponseDialog()
            }
            2 -> {
                model.progressLiveData.value = 6
                activity.showKnowDialogAccordingStatus()
            }
            3 ->
                activity.showNotificationRational()
            // Type 0 closes whichever of these three dialogs exist and are showing.
            0 -> {
                activity.rationalDialog?.dismissWhenShowing()
                activity.invitationDialog?.dismissWhenShowing()
                activity.noResponseDialog?.dismissWhenShowing()
            }
        }
    }
}
