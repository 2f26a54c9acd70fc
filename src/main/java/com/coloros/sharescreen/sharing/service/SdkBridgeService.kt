/*
 * Exposes an AIDL IBridgeService binder through which SDK clients query privacy agreement and
 * sharing status, request role switches, upload instruction states and register sharing-change
 * listeners. Agreement comes from StatementRepository; sharing state and listeners live in
 * RequestRecordInfo. Switch requests pass through checkInstructionForInCall, which needs the
 * agreement and an InCallingInfo extra, then queries the instruction status before switching to
 * in-calling. Network calls run in coroutines launched with the service as scope, so binder
 * methods return before results arrive, and upload results reach clients only through
 * IRequestCallback.
 */
package com.coloros.sharescreen.sharing.service

import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.coloros.sharescreen.common.base.MainScopeService
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.connecting.switch_.RoleSwitcher
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.request.GetResult
import com.oplus.sharescreen.sdk.aidl.IBridgeService
import com.oplus.sharescreen.sdk.aidl.IRequestCallback
import com.oplus.sharescreen.sdk.aidl.ISharingChangeListener
import com.oplus.sharescreen.sdk.bean.InCallingInfo
import com.oplus.sharescreen.sdk.bean.ResultCode
import com.oplus.sharescreen.sdk.bean.UploadInfo
import kotlinx.coroutines.launch
import app.network.RequestApi
import org.koin.android.ext.android.inject
import callback.RequestResult
import statement.StatementRepository

class SdkBridgeService : MainScopeService() {
    companion object {
        private const val TAG = "SdkBridgeService"
    }

    private val requestRepositoryLazy: Lazy<RequestApi> = inject()

    private val requestRepository: RequestApi
        get() = requestRepositoryLazy.value

    private val privacyRepositoryLazy: Lazy<StatementRepository> = inject()

    private val privacyRepository: StatementRepository
        get() = privacyRepositoryLazy.value

    /**
     * One stub instance is created per service and handed to every binding client.
     */
    private val bridgeStub: IBridgeService.Stub = object : IBridgeService.Stub() {
        override fun getPrivacyState(): Int {
            LogUtil.log(TAG, "getPrivacyState()")
            val statementState = privacyRepository.isAgreed()
            // Maps the stored boolean to the SDK's agreement result codes; there is no third
            // "unknown" state.
            return if (!statementState) {
                ResultCode.PRIVACY_DISAGREE.code
            } else {
                ResultCode.PRIVACY_AGREE.code
            }
        }

        override fun getSharingStatus(): Int {
            LogUtil.log(TAG, "getSharingStatus()")
            return if (RequestRecordInfo.sharing) {
                ResultCode.APP_IN_SHARING.code
            } else {
                ResultCode.NOT_SHARING.code
            }
        }

        override fun switchToPrivacy(bundle: Bundle?) {
            LogUtil.log(TAG, "switchToPrivacy() $bundle")
            if (bundle != null) {
                // Without the app's class loader, unparceling the SDK's own Parcelable classes
                // from a cross-process Bundle can fail with ClassNotFoundException.
                bundle.classLoader = this.javaClass.classLoader
                // The privacy switch runs only when the in-call check did not consume the bundle.
                // Example: agreement missing gives false and a privacy switch; agreed with
                // InCallingInfo takes the in-call path instead; agreed without it also switches to
                // privacy.
                if (!checkInstructionForInCall(bundle)) {
                    RoleSwitcher.switchToPrivacy(this@SdkBridgeService, bundle, packageName)
                }
            }
        }

        override fun switchToInCalling(bundle: Bundle?) {
            LogUtil.log(TAG, "switchToInCalling() $bundle")
            if (bundle != null) {
                bundle.classLoader = this.javaClass.classLoader
                // The return value is ignored, so a null bundle, missing agreement or missing
                // InCallingInfo all do nothing here.
                checkInstructionForInCall(bundle)
            }
        }

        override fun uploadInstructionState(
            bundle: Bundle?, callback: IRequestCallback?
        ) {
            if (bundle != null) {
                bundle.classLoader = this.javaClass.classLoader
                val uploadInfo =
                    bundle.getParcelable<UploadInfo>("extra_sdk_upload_info")
                LogUtil.log(TAG, "uploadInstructionState() $uploadInfo")
                if (uploadInfo != null) {
                    // Each field becomes a string entry; state is sent through toString. If
                    // callback is null, the client gets no notice of the outcome.
                    launch {
                        val stateParams = hashMapOf<String, String>()
                        stateParams["instructionId"] = uploadInfo.instructionId
                        stateParams["status"] = uploadInfo.state.toString()
                        stateParams["packageName"] = uploadInfo.callPkg

                        val result = requestRepository.uploadResult(stateParams)
                        if (result.isSuccess()) {
                            callback?.onSucceed()
                        } else {
                            // The Fail result's code is passed unchanged to the client's onFailed.
                            val fail = result as RequestResult.Fail
                            callback?.onFailed(fail.code)
                        }
                    }
                }
            }
        }

        @Throws(RemoteException::class)
        override fun registerSharingChangeListener(listener: ISharingChangeListener) {
            // The listener is kept by RequestRecordInfo until the matching unregister call.
            RequestRecordInfo.registerSharingChangeListener(listener)
        }

        override fun unregisterSharingChangeListener(listener: ISharingChangeListener) {
            RequestRecordInfo.unregisterSharingChangeListener(listener)
        }
    }

    /**
     * 返回true表示该方法消化了投屏指令,false表示没有
     */
    private fun checkInstructionForInCall(bundle: Bundle): Boolean {

        // Agreement is checked first; without it, the InCallingInfo extra is never read.
        val statementState = privacyRepository.isAgreed()
        if (!statementState) {
            LogUtil.log(TAG, "checkInstructionForInCall() statement not agree, return false.")
            return false
        }
        val incallingInfo =
            bundle.getParcelable<InCallingInfo>("extra_sdk_in_calling_info")
        return if (incallingInfo != null) {
            // True is returned as soon as the query is launched, before its result is known.
            // switchToPrivacy therefore skips its switch even if the query later declines the
            // in-call switch.
            queryInCallOnce(
                incallingInfo.callPkg, incallingInfo.statusInstructionIdInfo, bundle
            )
            true
        } else {
            false
        }
    }

    private fun queryInCallOnce(callPkg: String, queryStatusId: String, bundle: Bundle) {
        LogUtil.logMessage(TAG, "queryInCallOnce() queryStatusId=$queryStatusId")
        val params = hashMapOf<String, String>()
        params["instructionId"] = queryStatusId
        params["packageName"] = callPkg

        // Three outcomes: success with a status other than cancelled switches to in-calling;
        // success with cancelled does nothing; a failed request still switches, so a network error
        // does not block the in-call flow.
        launch {
            val result = requestRepository.getResult(params)
            if (result.isSuccess()) {
                val data = (result as RequestResult.Success<GetResult>).data
                // 13 is the cancelled status
                if (data.status != 13) {

                    RoleSwitcher.switchToInCalling(this@SdkBridgeService, bundle, packageName)
                } else {
                    LogUtil.log(TAG, "queryInCallOnce() STATUS_CANCEL, do not incalling.")
                }
            } else {
                RoleSwitcher.switchToInCalling(this@SdkBridgeService, bundle, packageName)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        LogUtil.log(TAG, "onBind()")
        return bridgeStub
    }

    override fun onCreate() {
        super.onCreate()
        LogUtil.log(TAG, "OnCreate")
    }

    override fun onDestroy() {
        LogUtil.log(TAG, "onDestroy()")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtil.log(TAG, "onStartCommand()")
        // Start commands only log; all work happens through the bound binder.
        return START_NOT_STICKY
    }
}
