package com.coloros.sharescreen.sharing.view

import com.coloros.sharescreen.common.extensions.dismissWhenShowing
import com.coloros.sharescreen.common.utils.ToastUtils
import com.coloros.sharescreen.sharing.R
import com.coloros.sharescreen.statemanager.datatransfer.VersionSupporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Processes control permission changes on the main thread.
 *
 * @param activity The [PreviewActivity] instance handling control permission updates.
 * @param allowControl True if remote control is granted, or false to disable control.
 */
internal suspend fun applyControlPermissionChange(activity: PreviewActivity, allowControl: Boolean) {
    // Runs on Main because dismissing the dialog and showing a toast touch UI, whatever dispatcher
    // the caller uses.
    withContext(Dispatchers.Main) {
        // Not full screen sends message 1. Full screen sends message 2, delayed by 1000 ms only
        // while an animation runs.
        if (allowControl) {
            // Control permission granted
            if (activity.isFullScreenOf()) {
                if (activity.isAnimationRunningOf()) {
                    // Wait for the running animation before posting the message
                    activity.getUiHandler().sendEmptyMessageDelayed(2, 1000L)
                } else {
                    activity.getUiHandler().sendEmptyMessage(2)
                }
            } else {
                activity.getUiHandler().sendEmptyMessage(1)
            }
        } else {
            // Control is revoked; dismiss the quit dialog and handle remote control state
            activity.getQuitDialog()?.dismissWhenShowing()

            // Branch order matters: a pending click is consumed first and suppresses the toast. If
            // neither holds, nothing more happens.
            when {
                // Remote control was clicked: send data and reset the click flag
                activity.getRemoteControlClicked() -> {
                    activity.sendDataFlagThree()
                    activity.setRemoteControlClicked(false)
                }

                // Remote control not supported: tell the user it was disabled
                !VersionSupporter.isRemoteControlSupported -> {
                    ToastUtils.showShortToast(activity, R.string.other_disable_remote_control)
                }
            }
        }
    }
}
