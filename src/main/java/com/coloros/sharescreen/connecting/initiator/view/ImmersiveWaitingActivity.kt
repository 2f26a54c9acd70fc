package com.coloros.sharescreen.connecting.initiator.view

import android.os.Bundle
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.connecting.base.BaseWaitingActivity
import com.coloros.sharescreen.connecting.databinding.ImmersiveWaitingLayoutBinding
import com.coloros.sharescreen.statemanager.StateManager
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import app.connect.ConnectCallback

/**
 * Waiting page
 */
class ImmersiveWaitingActivity : BaseWaitingActivity<ImmersiveWaitingLayoutBinding>() {

    /**
     * Any hangup while this page is open ends the wait. It is registered in onCreate and removed
     * in onDestroy.
     */
    private val stateListener: ConnectCallback = object : ConnectCallback {
        override fun onHangUp(reason: HangupReason) {
            finishWaiting()
        }
    }

    override fun onWaitingStart() {
        super.onWaitingStart()
        finishWaiting()
    }

    override fun onWaitingCancel() {
        super.onWaitingCancel()
        RequestRecordInfo.sharing = true
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.log(TAG, "onCreate() $this")
        super.onCreate(savedInstanceState)
        // When sharing is not allowed, this returns before the extras are read and before the
        // state callback is registered.
        if (handleInvalidSdkInfo(viewModel.getCanShare())) {
            return
        }

        intent.extras?.let {
            getWaitingHelper().setIntentExtras(it)
        }
        getWaitingHelper().setShouldWaitForSharing(true)

        StateManager.getInstance().setCallback(stateListener)
    }

    override fun onDestroy() {
        LogUtil.log(TAG, "onDestroy() $this")
        super.onDestroy()
        StateManager.getInstance().removeCallback(stateListener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // save waiting extra info to bundle
        outState.putParcelable("waiting_extra_info", getWaitingExtraInfo())
    }

    override fun onStop() {
        LogUtil.log(TAG, "onStop() $this")
        super.onStop()
        // When ConfigUtil.isMediaProjectionTop() is true at stop, the session is hung up as
        // PROJECTION_PERMISSION_DENIED before the wait ends.
        if (ConfigUtil.isMediaProjectionTop()) {
            getConnectSession().hangup(HangupReason.PROJECTION_PERMISSION_DENIED)
            finishWaiting()
        }
    }

    override fun onExitRequested() {
        dismiss(0)
    }

    override fun isImmersive(): Boolean = true

    override fun getPageType(): Int = 3

    override fun inflateBinding(): ImmersiveWaitingLayoutBinding {
        return ImmersiveWaitingLayoutBinding.inflate(layoutInflater)
    }

    override fun initViews() {
        // no need to implement
    }

    companion object {
        private const val TAG = "ImmersiveWaitingActivity"
    }
}
