/*
 * Watches the basic call state and, when the phone goes off-hook, calls canHangUp on the
 * ShareController with SELF_INCALL. The main executor passed to the super constructor decides
 * where callbacks run.
 */
package com.coloros.sharescreen.statemanager.phonestate

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.LogUtils
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import app.connect.ShareController

/**
 * 监听通话状态 (callbacks on the main thread, whichever thread first builds the state manager)
 */
class CallStateListener(private val ortcInterface: ShareController) :
    PhoneStateListener(BaseApplication.getInstance().mainExecutor) {

    private val TAG = "MyPhoneStateListener"

    override fun onCallStateChanged(state: Int, incomingNumber: String?) {
        super.onCallStateChanged(state, incomingNumber)
        LogUtils.info(TAG, "onCallStateChanged = $state")
        // Ringing and idle changes are only logged.
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            ortcInterface.canHangUp(HangupReason.SELF_INCALL)
        }
    }
}
