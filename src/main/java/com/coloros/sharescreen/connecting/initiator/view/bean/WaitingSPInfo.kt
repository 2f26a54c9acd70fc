package com.coloros.sharescreen.connecting.initiator.view.bean

import android.os.Parcelable

import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo
import com.oplus.sharescreen.sdk.bean.WaitingInfo

import kotlinx.parcelize.Parcelize

/**
 * Bean of Waiting Parcelable Info.
 */
@Parcelize
data class WaitingSPInfo(
    val status: String?,
    val waitingExtraInfo: WaitingExtraInfo?,
    val isOtherSideAnswered: Boolean,
    val isFromSdk: Boolean,
    val sdkWaitingInfo: WaitingInfo?,
    val isCreateFromNotify: Boolean,
    val isNeedShowDialog: Boolean
) : Parcelable
