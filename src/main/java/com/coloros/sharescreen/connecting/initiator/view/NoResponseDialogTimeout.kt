package com.coloros.sharescreen.connecting.initiator.view

import com.coloros.sharescreen.common.statistics.StatisticsManager

/**
 * Second callback of the no response dialog: sets the no response flag, records the overtime entrance
 * and resets the progress states
 */
internal class NoResponseDialogTimeout(private val activity: StartShareActivity) : (Boolean) -> Unit {
    override fun invoke(t: Boolean) {
        // The Boolean is unused; the flag and statistics come first, then secondary progress
        // clears before status 1 reaches the observer.
        activity.viewModel.receiverNotResponse = true
        StatisticsManager.statisticsLinkShareEntrance("entrance_overtime")
        activity.viewModel.secondaryProgressLiveData.value = 0
        activity.viewModel.progressLiveData.value = 1
    }
}
