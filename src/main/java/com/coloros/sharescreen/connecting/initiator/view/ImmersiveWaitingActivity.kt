/*
 * Immersive waiting page that stays up while a share request is pending and closes itself once the
 * outcome is known. onCreate passes the launch extras to shareController and registers a hangup
 * listener with StateManager, and onDestroy removes that listener again. The page finishes when
 * the media service connects, on any hangup, on exit confirmation, or when onStop finds the media
 * projection prompt on top. A projection denial also clears the global sharing flag before
 * closing.
 */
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
     * Registered in onCreate and removed in onDestroy; a hangup of any reason closes the page.
     */
    private val stateListener: ConnectCallback = object : ConnectCallback {
        override fun onHangUp(reason: HangupReason) {
            finishActivity()
        }
    }

    override fun onMediaServiceConnected() {
        super.onMediaServiceConnected()
        finishActivity()
    }

    override fun onProjectionDenied() {
        super.onProjectionDenied()
        // Clears the request flag that PrivacyPageActivity sets when it starts applying for a
        // share.
        RequestRecordInfo.sharing = false
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.log(TAG, "onCreate() $this")
        super.onCreate(savedInstanceState)
        // Returns early when the connect state says the page should not stay, which skips copying
        // extras, setting the flag and registering the hangup listener.
        if (shouldFinishToMain(viewModel.connectState)) {
            return
        }

        // Extras are copied only when present, so a launch without extras leaves shareController's
        // previous extras in place.
        intent.extras?.let {
            shareController.extras = it
        }
        shareController.setFlag(true)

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
        // When ConfigUtil reports the media projection prompt on top as this page stops, the
        // situation is reported as a projection-permission denial and the page closes.
        if (ConfigUtil.isMediaProjectionTop()) {
            mediaConnection.canHangUp(HangupReason.PROJECTION_PERMISSION_DENIED)
            finishActivity()
        }
    }

    override fun onExitConfirmed() {
        finishActivity()
    }

    override fun isImmersive(): Boolean = true

    fun getPageType(): Int = 3

    override fun createViewBinding(): ImmersiveWaitingLayoutBinding {
        return ImmersiveWaitingLayoutBinding.inflate(layoutInflater)
    }

    override fun initViews() {
        // no need to implement
    }

    companion object {
        private const val TAG = "ImmersiveWaitingActivity"
    }
}
