package app.network

import callback.RequestResult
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

/**
 * The assistance server's calls. Each takes the request fields as a map; the suspend calls answer
 * once, request polls the instruction's result.
 */
interface RequestApi {

    /**
     * Polls the result every interval ms, at most poll times, until a status of 4 or more that is
     * not in status arrives (onSuccess) or the polling fails (onFail).
     */
    fun requestResult(
        paramsMap: Map<String, String>,
        status: List<Int>,
        interval: Long,
        poll: Int,
        onSuccess: (GetResult) -> Unit,
        onFail: (Int, String) -> Unit
    )

    /** Stops the polling. */
    fun cancel()

    /** Rebuilds the client and refreshes the headers and device ids. */
    fun reset()

    suspend fun getOrtcToken(params: Map<String, String>): RequestResult<OrtcToken>

    suspend fun getSdkApplyInfo(params: Map<String, String>): RequestResult<SdkApplyInfo>

    suspend fun getAssistanceApply(params: Map<String, String>): RequestResult<AssistanceApply>

    suspend fun verifyMobile(params: Map<String, String>): RequestResult<MobileVerify>

    suspend fun verifyCode(params: Map<String, String>): RequestResult<CodeVerify>

    suspend fun login(params: Map<String, String>): RequestResult<Login>

    suspend fun sendSmsLink(params: Map<String, String>): RequestResult<SendSmsLinkInfo>

    suspend fun sendSmsResult(params: Map<String, String>): RequestResult<SendSmsResult>

    suspend fun getResult(params: Map<String, String>): RequestResult<GetResult>

    suspend fun uploadResult(params: Map<String, String>): RequestResult<UploadResult>
}
