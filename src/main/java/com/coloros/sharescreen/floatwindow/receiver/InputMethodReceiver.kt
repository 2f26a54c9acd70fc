/*
 * Listens for the input method service's share-state broadcast and shows a toast for each of four
 * integer states. Share start, share stop and cast start show their message on the virtual display
 * found by the share display name. Cast stop shows its message on the display with id 0.
 * Broadcasts with any other action are logged and dropped, and a state matching none of the four
 * shows nothing.
 */
package com.coloros.sharescreen.floatwindow.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.coloros.sharescreen.common.utils.IntentUtils
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ShareInAppUtil
import com.coloros.sharescreen.floatwindow.R

/**
 * 键盘状态广播接收器
 */
class InputMethodReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "InputMethodReceiver"
        private const val ACTION_INPUT_METHOD_SHARE_STATE =
            "com.android.server.inputmethod.InputMethodManagerService.INPUT_METHOD_SHARE_STATE"
        private const val KEY_STATE = "state"
        private const val SHARE_DISPLAY_NAME = "Mirage_appshare_display"
        private const val DISPLAY_ID_DEFAULT = 0
        private const val STATE_SHARE_STOP = 1
        private const val STATE_SHARE_START = 2
        private const val STATE_CAST_START = 3
        private const val STATE_CAST_STOP = 4
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (ACTION_INPUT_METHOD_SHARE_STATE != intent?.action) {
            LogUtil.debug(TAG, "action wrong:" + intent?.action)
            return
        }
        // The -1 default matches none of the four states, so a broadcast without a usable state
        // only gets logged.
        val state = IntentUtils.getIntExtraSafe(intent, KEY_STATE, -1)
        LogUtil.debug(TAG, "state: $state")
        // With a null context the state is logged but no toast is shown.
        context?.let {
            when (state) {
                STATE_SHARE_START -> {
                    ShareInAppUtil.toastOnVirtualDisplay(
                        it, SHARE_DISPLAY_NAME, R.string.activating_input
                    )
                }
                // Share stop and cast start both show the same other-using message on the shared
                // display.
                STATE_SHARE_STOP -> {
                    ShareInAppUtil.toastOnVirtualDisplay(
                        it, SHARE_DISPLAY_NAME, R.string.other_using_input
                    )
                }
                STATE_CAST_START -> {
                    ShareInAppUtil.toastOnVirtualDisplay(
                        it, SHARE_DISPLAY_NAME, R.string.other_using_input
                    )
                }
                // Cast stop is the only case that picks a display by id instead of by the shared
                // display's name.
                STATE_CAST_STOP -> {
                    ShareInAppUtil.toastOnVirtualDisplayById(
                        it, DISPLAY_ID_DEFAULT, R.string.activating_input
                    )
                }
            }
        }
    }
}
