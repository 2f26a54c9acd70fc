/*
 * Runs the receiver-side link verification during a call: it asks the server to verify this
 * device's mobile, sends an SMS code, checks that code and queries an instruction result, each on
 * an IO coroutine whose outcome reaches the caller's callbacks inside withUI. The MobileVerify
 * held in mobileVerify feeds the AssistanceApply and PushApplyInfo builders and the room and SIM
 * slot checks. Two Timer fields drive LiveData the screen observes: a one-shot loading timeout and
 * a countdown. verifyId must be set before targetMobileVerify or targetSendSms, because both send
 * it as the "id" field.
 */
package com.coloros.sharescreen.connecting.receiver.viewmodel

import android.Manifest
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.coloros.sharescreen.common.base.BaseViewModel
import com.coloros.sharescreen.common.extensions.isPermissionGranted
import com.coloros.sharescreen.common.extensions.trimAll
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.PhoneNumberFormatter
import com.coloros.sharescreen.common.utils.TimerUtil
import com.coloros.sharescreen.connecting.R
import com.coloros.sharescreen.statemanager.phonestate.PhoneStateManager
import com.oplus.sharescreen.data.request.RequestRecordInfo
import callback.RequestResult
import com.oplus.sharescreen.domain.entities.request.AssistanceApply
import com.oplus.sharescreen.domain.entities.request.CodeVerify
import com.oplus.sharescreen.domain.entities.request.GetResult
import com.oplus.sharescreen.domain.entities.request.MobileVerify
import com.oplus.sharescreen.domain.entities.request.PushApplyInfo
import com.oplus.sharescreen.domain.entities.request.SendSmsResult
import app.account.TokenSource
import app.connect.ShareController
import app.identity.DeviceInfoProvider
import app.network.RequestApi
import app.verify.VerifiedInfoRepository
import share.ShareStateHolder
import java.util.Timer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InCallLinkVerifyViewModel(
        val connectState: ShareStateHolder,
        val accountManager: TokenSource,
        val deviceConfig: DeviceInfoProvider,
        private val requestRepository: RequestApi,
        private val ortcInterface: ShareController
) :
    BaseViewModel() {
    private val tag = "InCallLinkVerifyViewModel"
    /**
     * Each timer reference is null while that timer is not running; the matching stop method
     * cancels it and sets it back to null.
     */
    private var loadingTimer: Timer? = null
    private var periodTimer: Timer? = null

    //加载超时
    var loadingTimeout = MutableLiveData<Boolean>(false)
    var processing = MutableLiveData<Boolean>(false)
    /**
     * Holds the latest countdown value; -1 means no tick has been posted yet.
     */
    var periodCount = MutableLiveData<Int>(-1)

    /**
     * Only stored here; no method in this class reads or writes it.
     */
    var isVerifying = false
    private val phoneStateManager = PhoneStateManager(ortcInterface)
    var mobileVerify = MobileVerify()
    var codeVerify = CodeVerify()

    var verifyId: String = ""
    private val verifiedInfoRepository = VerifiedInfoRepository()

    companion object {
        const val DEFAULT_LOADING_TIME = 10000L
        const val MAX_PERIOD_COUNT = 60
    }

    fun startLoadingTimer() {
        LogUtil.logCall(tag, "startLoadingTimer")
        // Once DEFAULT_LOADING_TIME has passed, the callback posts true; postValue is used because
        // the callback runs off the main thread.
        loadingTimer = TimerUtil.createTimeoutTimer(
            DEFAULT_LOADING_TIME
        ) {
            LogUtil.logCall(tag, "startLoadingTimer end funcTimeOut")
            loadingTimeout.postValue(true)
        }
    }

    fun startPeriodTimer(count: Int) {
        LogUtil.logCall(tag, "startPeriodTimer() count=$count")
        LogUtil.logState(tag, "startPeriodTimer() periodTimer=$periodTimer")
        // A non-null timer means a countdown is already running, so a second call is ignored until
        // stopPeriodTimer clears the field.
        if (periodTimer != null) {
            return
        }
        // Clamps the count to 0..MAX_PERIOD_COUNT, for example 75 becomes 60 and -5 becomes 0.
        var effectCount = count
        if (effectCount < 0) {
            effectCount = 0
        } else if (effectCount > MAX_PERIOD_COUNT) {
            effectCount = MAX_PERIOD_COUNT
        }
        // A count of 0 starts no timer, and periodCount keeps its previous value.
        if (effectCount > 0) {
            // Each tick decrements and then posts, so a count of 3 posts 2, 1 and 0. The second
            // callback stops and clears the timer, which allows a later restart.
            periodTimer = TimerUtil.startPeriodicTimer(
                { periodCount.postValue(--effectCount) },
                { stopPeriodTimer() }
            )
        }
    }

    fun stopLoadingTimer() {
        LogUtil.logCall(tag, "stopLoadingTimer")
        loadingTimer?.cancel()
        loadingTimer = null
    }

    fun stopPeriodTimer() {
        LogUtil.logCall(tag, "stopPeriodTimer")
        periodTimer?.cancel()
        periodTimer = null
    }

    /**
     * Copies instruction, status instruction, room and short link from the last mobile
     * verification. The fourth field is empty and the last two are fixed at 1800 and true.
     */
    fun buildAssistanceApply(): AssistanceApply {
        return AssistanceApply(
            mobileVerify.instructionId,
            mobileVerify.statusInstructionId,
            mobileVerify.roomId,
            "",
            mobileVerify.shortLink,
            1800,
            true
        )
    }

    /**
     * Builds the push request from mobileVerify, with an empty string in the third position.
     */
    fun buildPushApplyInfo(): PushApplyInfo {
        return PushApplyInfo(
            mobileVerify.instructionId,
            mobileVerify.statusInstructionId,
            "",
            mobileVerify.roomId,
            mobileVerify.mobile,
            mobileVerify.observerResolution,
            mobileVerify.isMaster,
            mobileVerify.pushMillis,
            mobileVerify.senderApkVersion,
            mobileVerify.mediaSupportCode
        )
    }

    /**
     * Maps a server error code to a message resource. 1005009, 1005010 and 1005012 share one
     * message. Any other code falls back to errorRes, so 1005010 gives
     * url_invite_verify_times_exceed and 42 gives url_invite_launch_fail unless the caller passes
     * another fallback.
     */
    fun getErrorMessageRes(errorCode: Int, errorRes: Int = R.string.url_invite_launch_fail): Int {
        return when (errorCode) {
            //链接失效
            1005008 -> {
                R.string.url_invite_expired
            }
            //核验超过次数限制
            1005009,
            1005010,
            1005012 -> {
                R.string.url_invite_verify_times_exceed
            }
            //手动取消
            1005013 -> {
                R.string.url_invite_canceled
            }
            1005014 -> {
                R.string.share_already_end
            }
            else -> {
                errorRes
            }
        }
    }

    /**
     * Returns only the phone permissions not yet granted, so the array is empty when both are held
     * and can be passed straight to a request.
     */
    fun getPhonePermissions(activity: AppCompatActivity): Array<String> {
        val list = mutableListOf<String>()
        if (!activity.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            list.add(Manifest.permission.READ_PHONE_STATE)
        }
        if (!activity.isPermissionGranted(Manifest.permission.READ_PHONE_NUMBERS)) {
            list.add(Manifest.permission.READ_PHONE_NUMBERS)
        }
        LogUtil.logCall(tag, "getPhonePermission() list=$list")
        return list.toTypedArray()
    }

    fun isSameRoomId(): Boolean {
        val linkRoomId = mobileVerify.roomId
        val info = RequestRecordInfo
        LogUtil.logCall(
            tag,
            "isLinkInfoSameRoomId(): ${info.sharing}, $linkRoomId, ${info.assistanceApply.roomId}, ${info.pushApplyInfo.roomId}"
        )
        // True only while a share is recorded as active and the link's room matches the room of
        // either recorded request.
        return info.sharing && (linkRoomId == info.assistanceApply.roomId || linkRoomId == info.pushApplyInfo.roomId)
    }

    fun isTargetMobileInSlot(context: Context): Boolean {
        val target = mobileVerify.targetMobile
        // Country codes are stripped from both slot numbers before the compare, while the target
        // is compared as stored.
        val pair = phoneStateManager.getNumberToVerifyPair(context)
        val mobile1 = PhoneNumberFormatter.stripCountryCode(pair.first)
        val mobile2 = PhoneNumberFormatter.stripCountryCode(pair.second)
        LogUtil.logCall(
            tag,
            "isTargetMobileInSlot() ${LogUtil.maskMobile(target)}, ${LogUtil.maskMobile(mobile1)}, ${
                LogUtil.maskMobile(mobile2)
            } "
        )
        // The target matches if it equals the number in either slot.
        return target == mobile1 || target == mobile2
    }

    fun queryInstructionOnce(
            queryStatusId: String,
            querySuccess: (GetResult) -> Unit,
            queryFail: (Int, String) -> Unit
    ) {
        LogUtil.logCall(tag, "queryInstructionOnce() queryStatusId=$queryStatusId")
        // The query runs on the IO dispatcher, and both callbacks run inside withUI once the
        // request returns.
        viewModelScope.launch(Dispatchers.IO) {
            val map = HashMap<String, String>()
            map["instructionId"] = queryStatusId
            map["packageName"] = "com.coloros.sharescreen"
            // The package name is sent as a fixed value alongside the instruction id.
            val ret = requestRepository.getResult(map)
            withUI {
                if (ret.isSuccess()) {
                    querySuccess((ret as RequestResult.Success<GetResult>).data)
                } else {
                    // Every non-success result is cast to RequestResult.Fail, and its code and
                    // message are passed through to the caller.
                    val fail = ret as RequestResult.Fail
                    queryFail(fail.code, fail.message)
                }
            }
        }
    }

    fun targetCodeVerify(
        id: String,
        mobileCode: String,
        funSuccess: (CodeVerify) -> Unit,
        funFail: (Int, String) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The device name is sent as vaId together with the verification id and the code the
            // user typed.
            val map = HashMap<String, String>().apply {
                this["vaId"] = deviceConfig.getDeviceName()
                this["id"] = id
                this["mobileCode"] = mobileCode
            }
            val ret = requestRepository.verifyCode(map)
            withUI {
                if (ret.isSuccess()) {
                    // On success the server's CodeVerify is handed to the caller, and this class
                    // does not store it in codeVerify.
                    funSuccess((ret as RequestResult.Success<CodeVerify>).data)
                } else {
                    val fail = ret as RequestResult.Fail
                    funFail(fail.code, fail.message)
                }
            }
        }
    }

    fun targetMobileVerify(
        funSuccess: (MobileVerify) -> Unit,
        funFail: (Int, String) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // fetchSerialNumber runs first, in the same coroutine, before getDeviceName supplies
            // vaId.
            deviceConfig.fetchSerialNumber()
            val map = HashMap<String, String>()
            map["vaId"] = deviceConfig.getDeviceName()
            map["id"] = verifyId
            val ret = requestRepository.verifyMobile(map)
            withUI {
                if (ret.isSuccess()) {
                    // The MobileVerify is passed to the caller rather than stored, so the builders
                    // and checks read whatever the caller assigns to mobileVerify.
                    funSuccess((ret as RequestResult.Success<MobileVerify>).data)
                } else {
                    val fail = ret as RequestResult.Fail
                    funFail(fail.code, fail.message)
                }
            }
        }
    }

    fun targetSendSms(
        targetNumber: String,
        funSuccess: (SendSmsResult) -> Unit,
        funFail: (Int, String) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The SMS request carries the stored verifyId and the number chosen by the caller.
            val map = HashMap<String, String>().apply {
                this["vaId"] = deviceConfig.getDeviceName()
                this["id"] = verifyId
                this["targetMobile"] = targetNumber
            }
            val ret = requestRepository.sendSmsResult(map)
            withUI {
                if (ret.isSuccess()) {
                    funSuccess((ret as RequestResult.Success<SendSmsResult>).data)
                } else {
                    val fail = ret as RequestResult.Fail
                    funFail(fail.code, fail.message)
                }
            }
        }
    }

    /**
     * Passes through to verifiedInfoRepository, which saveTargetMobileSlot adds to.
     */
    fun getSlots(): List<String> = verifiedInfoRepository.getSlots()

    fun saveTargetMobileSlot() {
        // Stores the target mobile with trimAll applied, so that later reads of getSlots see the
        // trimmed form.
        verifiedInfoRepository.add(mobileVerify.targetMobile.trimAll())
    }
}
