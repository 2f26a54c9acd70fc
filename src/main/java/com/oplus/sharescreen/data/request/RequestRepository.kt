/*
 * Implements RequestApi by forwarding every call to one NetBuild built from the device info
 * provider, so each repository instance has its own NetBuild state. Suspend methods return
 * NetBuild's RequestResult unchanged. requestResult hands off to NetBuild.getResultRepeatedly with
 * callbacks, cancel stops that schedule, and reset reinitialises NetBuild.
 */
package com.oplus.sharescreen.data.request

import app.identity.DeviceInfoProvider
import app.network.RequestApi
import com.oplus.sharescreen.domain.entities.request.AssistanceApply
import com.oplus.sharescreen.domain.entities.request.CodeVerify
import com.oplus.sharescreen.domain.entities.request.GetResult
import com.oplus.sharescreen.domain.entities.request.Login
import com.oplus.sharescreen.domain.entities.request.MobileVerify
import com.oplus.sharescreen.domain.entities.request.OrtcToken
import com.oplus.sharescreen.domain.entities.request.SdkApplyInfo
import com.oplus.sharescreen.domain.entities.request.SendSmsLinkInfo
import com.oplus.sharescreen.domain.entities.request.SendSmsResult
import com.oplus.sharescreen.domain.entities.request.UploadResult
import callback.RequestResult

class RequestRepository(deviceConfig: DeviceInfoProvider) : RequestApi {

    /**
     * Created once per repository and shared by every method, so cancel and reset act on polling
     * that requestResult started on the same instance.
     */
    private val netBuild = NetBuild(deviceConfig)

    /**
     * Results come back through successFunc or failFunc, not a return value. ignoreStatusList,
     * timeout and retryCount pass through untouched, so NetBuild defines what they mean.
     */
    override fun requestResult(
        params: Map<String, String>,
        ignoreStatusList: List<Int>,
        timeout: Long,
        retryCount: Int,
        successFunc: (GetResult) -> Unit,
        failFunc: (Int, String) -> Unit
    ) {
        netBuild.getResultRepeatedly(params, ignoreStatusList, timeout, retryCount, successFunc, failFunc)
    }

    override fun cancel() {
        netBuild.cancelSchedule()
    }

    /**
     * Calls NetBuild.init instead of building a new NetBuild, so the same instance is reused after
     * reset.
     */
    override fun reset() {
        netBuild.init()
    }

    /**
     * Like the other suspend calls below, adds no mapping or error handling: params go to NetBuild
     * as given.
     */
    override suspend fun getOrtcToken(params: Map<String, String>): RequestResult<OrtcToken> {
        return netBuild.getOrtcToken(params)
    }

    override suspend fun getSdkApplyInfo(params: Map<String, String>): RequestResult<SdkApplyInfo> {
        return netBuild.getSdkApplyInfo(params)
    }

    override suspend fun getAssistanceApply(params: Map<String, String>): RequestResult<AssistanceApply> {
        return netBuild.getAssistanceApply(params)
    }

    override suspend fun verifyMobile(params: Map<String, String>): RequestResult<MobileVerify> {
        return netBuild.verifyMobile(params)
    }

    override suspend fun verifyCode(params: Map<String, String>): RequestResult<CodeVerify> {
        return netBuild.verifyCode(params)
    }

    override suspend fun login(params: Map<String, String>): RequestResult<Login> {
        return netBuild.login(params)
    }

    override suspend fun sendSmsLink(params: Map<String, String>): RequestResult<SendSmsLinkInfo> {
        return netBuild.sendSmsLink(params)
    }

    override suspend fun sendSmsResult(params: Map<String, String>): RequestResult<SendSmsResult> {
        return netBuild.sendSmsResult(params)
    }

    override suspend fun getResult(params: Map<String, String>): RequestResult<GetResult> {
        return netBuild.getResult(params)
    }

    override suspend fun uploadResult(params: Map<String, String>): RequestResult<UploadResult> {
        return netBuild.uploadResult(params)
    }
}
