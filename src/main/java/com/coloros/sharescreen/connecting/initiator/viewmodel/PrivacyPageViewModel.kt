/*
 * Runs the privacy page's apply request and a load timeout. The caller fills waitingInfo first.
 * startApply then builds a parameter map from it, this app's screen resolution and version code,
 * and sends it through requestRepository on the IO dispatcher. A successful reply is reduced to an
 * AssistanceApply and stored in the shared RequestRecordInfo before callback.onSuccess runs. A
 * failure passes only its code to onFail. Separately, startLoadingTimer posts true to timeoutState
 * after 10 s unless stopLoadingTimer cancels it first.
 */
package com.coloros.sharescreen.connecting.initiator.viewmodel

import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import app.identity.DeviceInfoProvider
import app.network.RequestApi

import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.base.BaseViewModel
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import com.coloros.sharescreen.common.utils.SystemInfoUtil
import com.coloros.sharescreen.common.utils.TimerUtil
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.request.AssistanceApply
import com.oplus.sharescreen.domain.entities.request.SdkApplyInfo
import com.oplus.sharescreen.sdk.bean.InCallingInfo
import com.oplus.sharescreen.sdk.bean.WaitingInfo

import java.util.Timer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.oplus.sharescreen.domain.callback.ApplyCallback
import callback.RequestResult

import statement.StatementRepository

/**
 * viewmodel for privacy page.
 */
class PrivacyPageViewModel(
    val statementRepository: StatementRepository,
    private val deviceConfig: DeviceInfoProvider,
    private val requestRepository: RequestApi
) : BaseViewModel() {

    companion object {
        /**
         * Delay in milliseconds, 10_000 = 10 s, before startLoadingTimer reports a timeout.
         */
        private const val QUICK_SHARE_FETCH_TIMEOUT = 10_000L
        private const val TAG = "PrivacyPageViewModel"
    }

    var retryCount = 0
    /**
     * Only the most recently started timer is kept here, so stopLoadingTimer can cancel only that
     * one.
     */
    private var loadingTimer: Timer? = null

    /**
     * Set to true when the timeout elapses; nothing in this class sets it back to false.
     */
    val timeoutState: MutableLiveData<Boolean> = MutableLiveData(false)
    val waitingState: MutableLiveData<Boolean> = MutableLiveData(false)

    var extraBundle = Bundle()
    /**
     * Read when the startApply coroutine runs, so it must be assigned before that; the default is
     * an empty WaitingInfo.
     */
    var waitingInfo = WaitingInfo()
    var inCallingInfo = InCallingInfo()

    /**
     * Keeps only the instruction id, status instruction id and room id from the SDK reply.
     */
    private fun toAssistanceApply(applyInfo: SdkApplyInfo): AssistanceApply {
        return AssistanceApply(
            applyInfo.instructionId,
            applyInfo.statusInstructionId,
            applyInfo.roomId
        )
    }

    /**
     * 开始加载的计时
     */
    fun startLoadingTimer() {
        LogUtil.debug(TAG, "startLoadingTimer")
        // postValue lets the timeout callback update LiveData from a thread other than the main
        // thread.
        loadingTimer = TimerUtil.createTimeoutTimer(QUICK_SHARE_FETCH_TIMEOUT) {
            LogUtil.debug(TAG, "startLoadingTimer end funcTimeOut")
            timeoutState.postValue(true)
        }
    }

    /**
     * 结束加载计时
     */
    fun stopLoadingTimer() {
        LogUtil.debug(TAG, "stopLoadingTimer")
        // Does nothing if startLoadingTimer was never called.
        loadingTimer?.cancel()
    }

    /**
     * 发起申请请求
     */
    fun startApply(callback: ApplyCallback) {
        // Runs in viewModelScope on the IO dispatcher, so the work is cancelled with the ViewModel
        // and the callbacks run on an IO thread.
        viewModelScope.launch(Dispatchers.IO) {
            val paramMap = HashMap<String, String>()
            paramMap["vaId"] = waitingInfo.uniqueId
            paramMap["observerUserId"] = waitingInfo.observerUserId
            paramMap["clientUserId"] = waitingInfo.clientUserId
            // The type is sent as its string form under the isMaster key.
            paramMap["isMaster"] = waitingInfo.type.toString()
            paramMap["packageName"] = waitingInfo.callPkg
            paramMap["resolution"] =
                ScreenSizeUtils.getScreenResolutionKey(BaseApplication.instance)
            paramMap["senderApkVersion"] = SystemInfoUtil.getPackageVersionCode(
                BaseApplication.instance,
                BaseApplication.instance.packageName
            ).toString()
            paramMap["mediaSupportCode"] = "3"
            paramMap["assistanceType"] = "1"
            deviceConfig.fetchSerialNumber()

            // isSuccess picks the branch, and the casts rely on a success being
            // RequestResult.Success<SdkApplyInfo> and any other result being RequestResult.Fail.
            requestRepository.getSdkApplyInfo(paramMap).also { result ->
                if (result.isSuccess()) {
                    // Stored before onSuccess, so code reacting to success, such as
                    // buildWaitingExtraInfo reading roomId, sees this apply.
                    RequestRecordInfo
                        .assistanceApply =
                        toAssistanceApply((result as RequestResult.Success<SdkApplyInfo>).data)
                    callback.onSuccess()
                } else {
                    callback.onFail((result as RequestResult.Fail).code)
                }
            }
        }
    }

}
