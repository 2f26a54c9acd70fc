/*
 * Holds the LiveData the waiting screen observes: the QR bitmap, title, subtitle, response status
 * and progress. The response status starts at CONNECTING and progress starts at 0.
 * buildWaitingExtraInfo combines the SDK's show name with the room id that a successful apply
 * stored in RequestRecordInfo, so it should run after that apply. The remaining methods check a
 * status, clear the shared share state and call the injected ShareCallback.
 */
package com.coloros.sharescreen.connecting.initiator.viewmodel

import android.graphics.Bitmap

import androidx.lifecycle.MutableLiveData

import app.callback.ShareCallback

import com.coloros.sharescreen.common.base.BaseViewModel
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.connecting.initiator.netrequest.InitiatorNetRequest
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.state.connect.InvitationResponseStatus
import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import com.oplus.sharescreen.sdk.bean.WaitingInfo

import share.ShareStateHolder

/**
 * WaitingUIViewModel.
 *
 * @Description 定义等待态UI相关状态变量
 */
class WaitingUIViewModel(
    val connectState: ShareStateHolder,
    val initiatorNetRequest: InitiatorNetRequest,
    private val ringtoneManager: ShareCallback
) : BaseViewModel() {

    companion object {
        private const val KEY_ZERO = 0
    }

    private val tag = "WaitingUIViewModel"

    val qrCodeBitmap: MutableLiveData<Bitmap> = MutableLiveData()

    val title: MutableLiveData<String> = MutableLiveData()
    val subtitle: MutableLiveData<String> = MutableLiveData()

    /**
     * Starts at CONNECTING, the only value isConnectingStatus accepts.
     */
    val responseStatus: MutableLiveData<InvitationResponseStatus> = MutableLiveData(
        InvitationResponseStatus.CONNECTING
    )

    val progress: MutableLiveData<Int> = MutableLiveData(KEY_ZERO)

    /**
     * Encapsulate WaitingInfo into WaitingExtraInfo.
     *
     * @param waitingInfo : extra data from sdk
     * @return WaitingExtraInfo
     */
    fun buildWaitingExtraInfo(waitingInfo: WaitingInfo): WaitingExtraInfo {
        // Only showName comes from the argument; roomId is read from the shared RequestRecordInfo,
        // and the other fields are fixed literals.
        return WaitingExtraInfo(
            "",
            waitingInfo.showName,
            "",
            RequestRecordInfo.assistanceApply.roomId,
            1,
            300,
            KEY_ZERO
        )
    }

    /**
     * Returns true only for CONNECTING; any other status is logged and gives false.
     */
    fun isConnectingStatus(status: InvitationResponseStatus): Boolean {
        return when (status) {
            InvitationResponseStatus.CONNECTING -> true
            else -> {
                LogUtil.debug(tag, "status error when init RTC! status:$status")
                false
            }
        }
    }

    fun resetShareState() {
        // Writes to the injected ShareStateHolder, so anything sharing that instance sees NONE.
        connectState.shareState = ShareState.NONE
    }

    fun stopRingtone() {
        ringtoneManager.onStarted()
    }
}
