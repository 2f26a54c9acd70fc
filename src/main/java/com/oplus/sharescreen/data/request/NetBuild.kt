/*
 * Wraps a Retrofit and OkHttp client for the assistance back end behind one suspend method per
 * endpoint. Each endpoint names its required keys; checkParams validates the map, encrypts its
 * JSON with a fresh AES key, wraps that key with ECIES and signs the envelope with a seconds
 * timestamp and the app secret. The private request() posts the envelope and, when the server
 * returns code 0, decrypts the data with the same AES key into the caller's response type. init()
 * refreshes device identity in the background and rebuilds the client, Gson and service set up in
 * the constructor. getResultRepeatedly polls on a scheduler kept in a shared field, so a new poll
 * or cancelSchedule() stops the previous one.
 */
package com.oplus.sharescreen.data.request

import androidx.annotation.VisibleForTesting
import api.AppApiService
import callback.RequestResult
import callback.RequestResult.Fail
import callback.RequestResult.Success
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.extensions.anonymize
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.NetWorkMonitor
import com.coloros.sharescreen.common.utils.encrypt.AesUtil
import com.coloros.sharescreen.common.utils.encrypt.EciesUtil
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.oplus.sharescreen.data.request.converter.CoroutineCallAdapterFactory
import com.oplus.sharescreen.data.request.converter.GsonConverterFactory
import com.oplus.sharescreen.data.request.converter.ToStringTypeAdapter
import com.oplus.sharescreen.domain.entities.request.AssistanceApply
import com.oplus.sharescreen.domain.entities.request.BaseResponse
import com.oplus.sharescreen.domain.entities.request.CodeVerify
import com.oplus.sharescreen.domain.entities.request.GetResult
import com.oplus.sharescreen.domain.entities.request.Login
import com.oplus.sharescreen.domain.entities.request.MobileVerify
import com.oplus.sharescreen.domain.entities.request.OrtcToken
import com.oplus.sharescreen.domain.entities.request.SdkApplyInfo
import com.oplus.sharescreen.domain.entities.request.SendSmsLinkInfo
import com.oplus.sharescreen.domain.entities.request.SendSmsResult
import com.oplus.sharescreen.domain.entities.request.UploadResult
import cookie.CookieSource
import cookie.RequestCookie
import app.identity.DeviceInfoProvider
import interceptor.CookieInterceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.net.RequestHeaders
import app.net.RequestSigner
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import secret.AppSecret
import java.net.UnknownHostException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

open class NetBuild(private val deviceConfig: DeviceInfoProvider) {

    /**
     * Executor of the current getResultRepeatedly poll. It stays null until the first poll, and
     * each new poll shuts down the old executor before replacing it.
     */
    private var scheduler: ScheduledExecutorService? = null
    /**
     * Set in the init block and set again by every init() call.
     */
    private lateinit var retrofit: Retrofit
    /**
     * Used both to serialize request maps and to parse decrypted response data. It is separate
     * from the converter that Retrofit uses for the outer response.
     */
    private lateinit var gson: Gson
    /**
     * SupervisorJob keeps one failed launch, such as a device fetch or a poll request, from
     * cancelling the other coroutines in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Signing key passed to RequestSigner.sign in checkParams.
     */
    private val appSecret: String = AppSecret.getAppSecret("com.coloros.sharescreen")
    private lateinit var apiService: AppApiService

    init {
        retrofit = Retrofit.Builder()
            .client(initClient())
            .baseUrl(getBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
        // ToStringTypeAdapter is registered for Map so that request maps go through it when
        // checkParams serializes them.
        gson = GsonBuilder()
            .registerTypeAdapter(Map::class.java, ToStringTypeAdapter<Any>())
            .create()
        apiService = retrofit.create(AppApiService::class.java)
    }

    /**
     * The system property can override the host. The same value is masked out of the HTTP log
     * lines in initClient.
     */
    private fun getBaseUrl() = System.getProperty("assistance.baseUrl", "https://assistance.example")

    /**
     * shutdownNow also marks the poll as ended. A request already in flight for that poll then
     * gets false from endPoll and reports nothing.
     */
    fun cancelSchedule() {
        LogUtils.debug(TAG, "cancelSchedule() executor=$scheduler")
        scheduler?.shutdownNow()
    }

    @VisibleForTesting
    fun checkParams(params: Map<String, String>, keyList: List<String>): CheckParamResult {
        // Starts unsuccessful, and only the final update sets success. Every early return
        // therefore carries success false plus a local error code.
        val result = CheckParamResult(false, 0, "", "", 0, "")

        if (params.isEmpty()) {
            LogUtils.error(TAG, "empty map params")
            result.errorCode = -1
            return result
        }

        // Only the listed keys are checked; extra keys are encrypted along with the rest. For
        // example, keyList [vaId, id] with id set to " " returns -2.
        for (key in keyList) {
            val value = params[key]
            if (value.isNullOrBlank()) {
                LogUtils.error(TAG, "empty params")
                result.errorCode = -2
                return result
            }
        }

        // Runs after validation, so the log is written only for maps that will be sent. Values
        // under sensitiveKeys are anonymized.
        logParams(params)

        val gsonIt = gson.toJson(params)
        // A new key is made on every call and returned in the result. request() must decrypt the
        // response with the key from the same CheckParamResult that built that request.
        val aesKey = AesUtil.generateKey()
        val data = AesUtil.encrypt(aesKey, gsonIt)
        val encryptAesKey = EciesUtil.encrypt(aesKey)
        // LinkedHashMap keeps aesKey before data, so the signed map and the serialized body list
        // the two keys in the same order.
        val finalData = LinkedHashMap<String, String>().apply {
            put("aesKey", encryptAesKey)
            put("data", data)
        }
        // Whole seconds, for example 12_345_678 ms becomes 12_345. The timestamp goes into the
        // signature and into the request, so a stored result carries the time at which it was
        // built.
        val curTs = (System.currentTimeMillis() / 1000).toInt()
        val signature = RequestSigner.sign(finalData, curTs, appSecret)

        if (signature.isBlank()) {
            LogUtils.error(TAG, "error sign params")
            result.errorCode = -3
            return result
        }

        // The JSON of this two-entry envelope is the body that request() sends.
        val realData = gson.toJson(finalData)

        if (realData.isNullOrEmpty()) {
            LogUtils.error(TAG, "empty gson")
            result.errorCode = -7
            return result
        }

        // update mutates this same object and returns it.
        return result.update(true, aesKey, realData, curTs, signature)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun <T> decryptAndConvert(aesKey: String, content: String, clazz: Class<T>): T? {
        var bean: T? = null
        try {
            // Both the encrypted and the decrypted payload go only to the sensitive log channel.
            LogUtils.sensitive(TAG, "decryptAndConvert() content=$content")
            val jsonStr = decryptData(aesKey, content)
            LogUtils.sensitive(TAG, "decryptAndConvert() decryptData=$jsonStr")
            bean = gson.fromJson(jsonStr, clazz)
        }catch (e: Throwable) {
            LogUtils.warn(TAG, "decryptAndConvert Throwable = $e")
        }
        return bean
    }

    /**
     * Swallows decryption errors and returns an empty string, leaving the null result to
     * decryptAndConvert.
     */
    private fun decryptData(secretKey: String, content: String): String {
        return try {
            AesUtil.decrypt(secretKey, content)
        } catch (e: Throwable) {
            LogUtils.warn(TAG, "decryptData Throwable = $e")
            ""
        }
    }

    /**
     * Builds a single log line of key=value pairs, with values under sensitiveKeys passed through
     * anonymize().
     */
    private fun logParams(map: Map<String, String>) {
        var paramsLog = ""
        map.entries.forEach { entry ->
            paramsLog += if (sensitiveKeys.contains(entry.key)) " ${entry.key}=${entry.value.anonymize()} " else " ${entry.key}=${entry.value} "
        }
        LogUtils.debug(TAG, "params_map: { $paramsLog }")
    }

    /**
     * The coroutine refreshes headers first. It fetches the serial number only when the network is
     * up, then the user name and device id, and logs only whether each field is non-blank. The
     * client rebuild below does not wait for it; the header interceptor reads RequestHeaders on
     * each request and so picks up the new values later.
     */
    fun init() {
        LogUtils.debug(TAG, "init()")
        scope.launch {
            RequestHeaders.updateHeaders()
            if (NetWorkMonitor.isNetworkAvailable(BaseApplication.getInstance())) {
                deviceConfig.fetchSerialNumber()
            }
            deviceConfig.fetchUserName()
            deviceConfig.fetchDeviceId()
            LogUtils.debug(TAG, "init() "+ deviceConfig.getDeviceName().isNotBlank() +", "+ deviceConfig.getDeviceModel().isNotBlank()
                    +", "+ deviceConfig.getOsVersion().isNotBlank() +", "+ deviceConfig.getPackageName().isNotBlank() )
        }
        val initClient = initClient()
        retrofit = Retrofit.Builder()
            .client(initClient)
            .baseUrl(getBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
        gson = GsonBuilder()
            .registerTypeAdapter(Map::class.java, ToStringTypeAdapter<Any>())
            .create()
        apiService = retrofit.create(AppApiService::class.java)
    }

    @VisibleForTesting
    fun initClient(): OkHttpClient {
        LogUtils.debug(TAG, "initClient()")
        // Forwards only response lines (those containing "<--") that are not END markers, with the
        // base URL replaced by "**". The BODY level set below decides what OkHttp passes in.
        val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
            if (message != null && message.contains("<--") && !message.contains("END")) {
                LogUtils.debug(TAG, "ss_logger= " + message.replace(getBaseUrl(), "**"))
            }
        })
        logging.level = HttpLoggingInterceptor.Level.BODY
        // The first interceptor copies the current RequestHeaders onto each request at call time,
        // so header updates apply without rebuilding the client. It keeps the original method and
        // body. Connect, read and write timeouts are 10 s each, and only HTTP/1.1 is offered.
        return OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                val builder = request.newBuilder()
                for ((key, value) in RequestHeaders.getHeaders()) {
                    builder.header(key, value)
                }
                builder.method(request.method(), request.body())
                chain.proceed(builder.build())
            }
            .addInterceptor(CookieInterceptor(object : CookieSource {
                override fun loadCookies(url: HttpUrl): List<RequestCookie> {
                    val cookies = ArrayList<RequestCookie>()
                    val sourceCookie = RequestCookie.Builder().name("source").value("1").domain(url.host()).build()
                    val tokenCookie = RequestCookie.Builder().name("otoken").value(deviceConfig.getOsVersion())
                        .domain(url.host()).build()
                    cookies.add(sourceCookie)
                    cookies.add(tokenCookie)
                    return cookies
                }

                override fun saveCookies(url: HttpUrl, cookies: List<RequestCookie>) {
                }
            }, null))
            .addNetworkInterceptor(logging)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .protocols(listOf(Protocol.HTTP_1_1))
            .build()
    }

    /**
     * The response instance serves both as the class to decode into and as the fallback value.
     * HTTP success with code 0 gives Success; a non-zero code gives Fail(code, msg); an HTTP error
     * or a null body gives Fail with the HTTP status; any throwable gives a local code.
     */
    @Suppress("TooGenericExceptionCaught")
    private suspend fun <T : Any> request(
        path: String, checkParam: CheckParamResult, response: T
    ): RequestResult<T> {
        try {
            val res = apiService.request(
                path, checkParam.json, checkParam.sign, checkParam.ts
            ).await()
            val body = res.body()
            LogUtils.debug(TAG, "request() response=${res.isSuccessful}, ${body?.code}")
            if (res.isSuccessful && res.body() != null) {
                val bodyResult = res.body() ?: BaseResponse()
                val code = bodyResult.code
                val msg = bodyResult.msg
                val data = bodyResult.data

                return if (code == 0) {
                    // response::class.java is the runtime class of the instance passed in, which
                    // is how the generic T reaches Gson.
                    val decrypted = decryptAndConvert(checkParam.aesKey, data, response::class.java)
                    LogUtils.debug(TAG, "request decryptAndConvert=$decrypted")
                    // When decryption or parsing fails, the caller still gets Success, holding the
                    // default-constructed instance that was passed in.
                    val wrapper = decrypted ?: response
                    Success(wrapper)
                } else {
                    Fail(code, msg)
                }
            } else {
                return Fail(res.code(), res.errorBody().toString())
            }
        } catch (e: Throwable) {
            LogUtils.warn(TAG, "request throwable= $e")
            // -6 marks an unresolved host. getResultRepeatedly retries on this code, while every
            // other failure ends its poll.
            val err = if (e is UnknownHostException) {
                -6
            } else {
                -1
            }
            return Fail(err, "request exception!(local)")
        }
    }

    /**
     * isSecurityCode picks the endpoint: true is observer, false is client, null is instruction.
     * The first two require vaId, while the instruction path requires packageName instead.
     */
    @VisibleForTesting
    suspend fun uploadResult(
        params: Map<String, String>, isSecurityCode: Boolean? = null
    ): RequestResult<UploadResult> {
        // Logs only whether each field is blank, never the values.
        if (params.isNotEmpty()) {
            LogUtils.info(
                TAG, "uploadResult--- params: ${params["instructionId"].isNullOrBlank()}, ${
                    params["status"].isNullOrBlank()
                }, ${params["packageName"].isNullOrBlank()}"
            )
        }
        val pathTemp: String
        val keyList: List<String>
        when (isSecurityCode) {
            true -> {
                keyList = listOf("vaId", "instructionId", "status")
                pathTemp = "/assistance/observer/uploadResult"
            }

            false -> {
                keyList = listOf("vaId", "instructionId", "status")
                pathTemp = "/assistance/client/uploadResult"
            }

            else -> {
                keyList = listOf("instructionId", "status", "packageName")
                pathTemp = "/assistance/instruction/uploadResult"
            }
        }
        val path = pathTemp
        val result = checkParams(params, keyList)
        return if (result.success) {
            request(path, result, UploadResult())
        } else {
            Fail(result.errorCode, "request exception!(local)")
        }
    }

    /**
     * Uses the same endpoint choice as uploadResult, but without the status key.
     */
    suspend fun getResult(
        params: Map<String, String>, isSecurityCode: Boolean? = null
    ): RequestResult<GetResult> {
        val pathTemp: String
        val keyList: List<String>
        when (isSecurityCode) {
            true -> {
                keyList = listOf("vaId", "instructionId")
                pathTemp = "/assistance/observer/getResult"
            }

            false -> {
                keyList = listOf("vaId", "instructionId")
                pathTemp = "/assistance/client/getResult"
            }

            else -> {
                keyList = listOf("instructionId", "packageName")
                pathTemp = "/assistance/instruction/getResult"
            }
        }
        val path = pathTemp
        val result = checkParams(params, keyList)
        return if (result.success) {
            request(path, result, GetResult())
        } else {
            Fail(result.errorCode, "request exception!(local)")
        }
    }

    /**
     * Polls the instruction getResult endpoint every interval milliseconds, for at most times
     * requests. It reports exactly one outcome through successFunc or failFunc, unless a cancel or
     * a newer poll ends it first. Both callbacks run off the caller's thread: on the IO scope or
     * on the scheduler thread.
     */
    @VisibleForTesting
    fun getResultRepeatedly(
        params: Map<String, String>,
        ignoreStatusList: List<Int>,
        interval: Long,
        times: Int,
        successFunc: (GetResult) -> Unit,
        failFunc: (Int, String) -> Unit
    ) {
        val isSecurityCode: Boolean? = null
        val pathTemp: String
        val keyList: List<String>
        when (isSecurityCode) {
            true -> {
                keyList = listOf("vaId", "instructionId")
                pathTemp = "/assistance/observer/getResult"
            }

            false -> {
                keyList = listOf("vaId", "instructionId")
                pathTemp = "/assistance/client/getResult"
            }

            else -> {
                keyList = listOf("instructionId", "packageName")
                pathTemp = "/assistance/instruction/getResult"
            }
        }
        val path = pathTemp
        // A var because ticks re-sign it, and requests launched later read whichever result is
        // current.
        var result = checkParams(params, keyList)
        if (!result.success) {
            failFunc.invoke(result.errorCode, "request exception!(local)")
            return
        }
        var tryTimes = 0
        var netErrorTimes = 0
        var job: Job? = null
        val instructionId = params["instructionId"]
        LogUtils.debug(TAG, "getResultRepeatedly--- interval=$interval, times=$times")
        try {
            // Stops any earlier poll first, so each NetBuild runs only one poll at a time.
            cancelSchedule()
            val poller = Executors.newSingleThreadScheduledExecutor()
            this.scheduler = poller
            LogUtils.debug(TAG, "new executor $scheduler")
            // Ends this poll once. False when it has already ended (by a final answer from another
            // tick, a cancel or a newer poll), so each poll reports at most one result and a late
            // tick never stops a newer poll.
            fun endPoll(): Boolean = synchronized(poller) {
                if (poller.isShutdown) return false
                poller.shutdownNow()
                true
            }
            // The tick only launches a coroutine, so the fixed delay does not wait for the request
            // and requests can overlap when a response takes longer than interval. For example,
            // interval 1000 and times 30 send 30 requests starting at once, and the 31st tick
            // reports -4.
            poller.scheduleWithFixedDelay({
                LogUtils.debug(TAG, "runRequest--- [$instructionId]")
                tryTimes++
                // the request parameters are signed with a timestamp, so they are rebuilt periodically
                if (tryTimes % 60 == 0) {
                    // With interval 1000 this re-signs about once a minute, on ticks 60, 120 and
                    // so on.
                    result = checkParams(params, keyList)
                }
                // The tick after the last allowed request ends the poll with -4, even if earlier
                // requests are still in flight.
                if (tryTimes > times) {
                    LogUtils.warn(TAG, "getResultRepeatedly query timeout")
                    if (endPoll()) failFunc.invoke(-4, "getResultRepeatedly query timeout")
                    return@scheduleWithFixedDelay
                }
                job = scope.launch {
                    val res = request(path, result, GetResult())
                    if (res.isSuccess()) {
                        @Suppress("UNCHECKED_CAST")
                        val resultData = (res as Success<GetResult>).data
                        // A status in ignoreStatusList keeps the poll going even when it is 4 or
                        // higher.
                        var isContinue =
                            ignoreStatusList.isNotEmpty() && ignoreStatusList.contains(resultData.status)
                        // A status of 4 or more is final and below 4 keeps polling. endPoll is
                        // checked last, so it ends the poll only on a final status.
                        if (resultData.status >= 4 && !isContinue && endPoll()) {
                            successFunc.invoke(resultData)
                        }
                    } else {
                        val fail = res as Fail
                        val code = fail.code
                        var flag = true
                        // Up to 9 unresolved-host failures are tolerated while tries remain. The
                        // 10th such failure, or one on the last try, ends the poll with -6.
                        if (code == -6) {
                            netErrorTimes++
                            if (netErrorTimes < 10 && tryTimes < times) {
                                flag = false
                            }
                        }
                        if (flag && endPoll()) {
                            failFunc.invoke(code, fail.message)
                        }
                    }
                }
            }, 0, interval, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            // Reached if creating or scheduling the executor throws. The poll is shut down and
            // reported as -5.
            cancelSchedule()
            LogUtils.e(TAG, "getResultRepeatedly Exception", e)
            failFunc.invoke(-5, "getResultRepeatedly Exception")
        }
    }

    /**
     * A missing vaId or regId starts a background refetch of the serial number or device id. This
     * call still fails with -2 at once, because checkParams runs without waiting. An empty map
     * skips the refetch and returns -1.
     */
    open suspend fun login(params: Map<String, String>): RequestResult<Login> {
        if (params.isNotEmpty()) {
            val vaId = params["vaId"]
            val regId = params["regId"]
            LogUtils.info(
                TAG, "login--- params: ${vaId.isNullOrBlank()}, ${regId.isNullOrBlank()}"
            )
            if (vaId.isNullOrBlank()) {
                scope.launch {
                    deviceConfig.fetchSerialNumber()
                }
            }
            if (regId.isNullOrBlank()) {
                scope.launch {
                    deviceConfig.fetchDeviceId()
                }
            }
        }
        val path = "/assistance/login/v2"
        val result = checkParams(params, listOf("vaId", "regId"))
        return if (result.success) {
            request(path, result, Login())
        } else {
            Fail(result.errorCode, "request exception!(local)")
        }
    }

    /**
     * Needs vaId and id. Failures from checkParams return its local code.
     */
    open suspend fun verifyMobile(params: Map<String, String>): RequestResult<MobileVerify> {
        val path = "/assistance/client/v2/mobile-verify"
        val result = checkParams(params, listOf("vaId", "id"))
        return if (result.success) {
            request(path, result, MobileVerify())
        } else {
            Fail(result.errorCode, "request exception!(local)")
        }
    }

    /**
     * Needs vaId and webRtcUserId. The token comes back through the same decrypt path as every
     * other endpoint.
     */
    open suspend fun getOrtcToken(params: Map<String, String>): RequestResult<OrtcToken> {
        val path = "/rtc/token"
        val result = checkParams(params, listOf("vaId", "webRtcUserId"))
        return if (result.success) {
            request(path, result, OrtcToken())
        } else {
            Fail(result.errorCode, "request exception!(local)")
        }
    }

    /**
     * Logs isMaster as is but only the blankness of the ids. All five listed keys must be
     * non-blank.
     */
    open suspend fun getSdkApplyInfo(params: Map<String, String>): RequestResult<SdkApplyInfo> {
        if (params.isNotEmpty()) {
            LogUtils.info(
                TAG,
                "sdkApply--- params: ${params["isMaster"]}, ${params["vaId"].isNullOrBlank()}, ${
                    params["observerUserId"].isNullOrBlank()
                }, ${params["clientUserId"].isNullOrBlank()}"
            )
        }
        val path = "/assistance/gather/observer/v2/apply"
        val result = checkParams(
            params,
            listOf("vaId", "observerUserId", "clientUserId", "isMaster", "packageName")
        )
        return if (result.success) {
            request(path, result, SdkApplyInfo())
        } else {
            Fail(result.errorCode, "request exception!(local)")
        }
    }

    /**
     * Needs the same keys as verifyMobile and posts to the send-message-verify path.
     */
    open suspend fun sendSmsResult(params: Map<String, String>): RequestResult<SendSmsResult> {
        val path = "/assistance/client/v1/send-message-verify"
        val keyList = listOf("vaId", "id")
        val result = checkParams(params, keyList)
        return if (result.success) {
            request(path, result, SendSmsResult())
        } else {
            Fail(result.errorCode, "request exception!(local)")
        }
    }

    /**
     * All five keys are required. srcMobile and targetMobile are anonymized in the params log.
     */
    open suspend fun sendSmsLink(params: Map<String, String>): RequestResult<SendSmsLinkInfo> {
        val path = "/assistance/observer/sendSmsMessage"
        val keyList = listOf(
            "vaId", "srcMobile", "targetMobile", "shortLink", "assistanceType"
        )
        val result = checkParams(params, keyList)
        return if (result.success) {
            request(path, result, SendSmsLinkInfo())
        } else {
            Fail(result.errorCode, "request exception!(local)")
        }
    }

    /**
     * Needs vaId, both mobile numbers and isMaster. The log shows isMaster as is and only the
     * blankness of the numbers.
     */
    open suspend fun getAssistanceApply(params: Map<String, String>): RequestResult<AssistanceApply> {
        if (params.isNotEmpty()) {
            LogUtils.info(
                TAG,
                "assistApply--- params: ${params["isMaster"]}, ${params["srcMobile"].isNullOrBlank()}, ${
                    params["targetMobile"].isNullOrBlank()
                }"
            )
        }
        val path = "/assistance/observer/v3/apply"
        val result = checkParams(
            params,
            listOf("vaId", "srcMobile", "targetMobile", "isMaster")
        )
        return if (result.success) {
            request(path, result, AssistanceApply())
        } else {
            Fail(result.errorCode, "request exception!(local)")
        }
    }

    /**
     * mobileCode is required and, as a sensitive key, is anonymized in the params log.
     */
    open suspend fun verifyCode(params: Map<String, String>): RequestResult<CodeVerify> {
        val path = "/assistance/client/v1/mobile-code-verify"
        val keyList = listOf("vaId", "id", "mobileCode")
        val result = checkParams(params, keyList)
        return if (result.success) {
            request(path, result, CodeVerify())
        } else {
            Fail(result.errorCode, "request exception!(local)")
        }
    }

    /**
     * Mutable holder that checkParams fills. success stays false until update is called, and
     * errorCode is set only on the failure paths.
     */
    @VisibleForTesting
    data class CheckParamResult(
        var success: Boolean = false,
        var errorCode: Int = 0,
        var aesKey: String = "",
        var json: String = "",
        var ts: Int = 0,
        var sign: String = ""
    ) {

        fun update(success: Boolean, aesKey: String, json: String, ts: Int, sign: String): CheckParamResult {
            this.success = success
            this.aesKey = aesKey
            this.json = json
            this.ts = ts
            this.sign = sign
            return this
        }
    }

    companion object {
        private const val TAG = "NetBuildNew"
        /**
         * Keys whose values logParams anonymizes before logging.
         */
        private val sensitiveKeys = listOf("vaId", "regId", "srcMobile", "targetMobile", "mobileCode")
    }
}
