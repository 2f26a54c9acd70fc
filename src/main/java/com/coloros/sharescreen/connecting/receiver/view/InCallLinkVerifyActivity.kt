/*
 * Runs the phone-number verification for an opened invite link. It reads an id from the launching
 * intent and may ask for phone permissions. It then asks the view model to verify the number while
 * a loading dialog and a loading timer run. After that it takes one of two paths, chosen by
 * whether the verified party is the sender or the receiver and whether the account token is valid.
 * One path queries the instruction status right away. The other sends an SMS and shows a
 * bottom-sheet code dialog whose countdown is driven by the periodCount LiveData. A correct code
 * leads to the same status query, whose result either finishes with a toast or writes the shared
 * RequestRecordInfo and starts the waiting or in-call screen. Most view-model callbacks return
 * early once the activity is no longer running.
 */
package com.coloros.sharescreen.connecting.receiver.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.coloros.sharescreen.common.extensions.isActivityRunning
import com.coloros.sharescreen.common.extensions.setTransparentStatusBarAndNavi
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.DialogUtils
import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.IntentUtils
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ToastUtils
import com.coloros.sharescreen.connecting.R
import com.coloros.sharescreen.connecting.receiver.viewmodel.InCallLinkVerifyViewModel
import com.oplus.sharescreen.data.request.RequestIntentFactory
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.request.CodeVerify
import com.oplus.sharescreen.domain.entities.request.GetResult
import com.oplus.sharescreen.domain.entities.request.MobileVerify
import com.oplus.sharescreen.domain.entities.request.SendSmsResult
import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import com.oplus.sharescreen.domain.entities.state.share.getShareTypeByPushInfo
import com.oplus.sharescreen.domain.entities.state.share.getShareTypeBySendInfo
import com.support.panel.R as PanelR
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.compat2.BuildVersion

/**
 * 链接邀请验证视图
 */
class InCallLinkVerifyActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "InCallLinkVerifyActivity"

        /**
         * Request code passed to requestPermissions in readIntent and matched again in
         * onRequestPermissionsResult.
         */
        private const val REQUEST_PERMISSIONS = 1001
    }

    // 验证开始时间
    private var verifyStartTime: Long = 0

    /**
     * The code-entry bottom sheet currently in use; showVerifyCodeDialog replaces it, and sendSms
     * uses whether it is showing to tell a resend from a first send.
     */
    private var verifyCodeDialog: VerifyCodeBottomDialog? = null

    /**
     * Holds the dialog returned by showVerifyLoading; checkLoadingDelayBlock waits out the minimum
     * loading time only while this dialog is showing.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * Activity-scoped Koin view model, so verifyId, isVerifying and mobileVerify outlive a
     * configuration change and are checked again in readIntent.
     */
    private val viewModel: InCallLinkVerifyViewModel by viewModel()

    /**
     * The observers are attached before readIntent starts the flow, so the processing and timer
     * values posted by the flow reach this screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.debug(TAG, "onCreate() ${intent?.action}, $this")
        // A zero-animation transition here, matched by the one in finish, keeps the screen from
        // animating in or out.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        setTransparentStatusBarAndNavi()
        startObserve()
        readIntent()
        StatisticsManager.trackEnterVerifyCode()
    }

    /**
     * Dismisses the code sheet and stops both view-model timers, so neither the countdown nor the
     * loading timeout keeps posting after the screen is gone.
     */
    override fun onDestroy() {
        LogUtil.debug(TAG, "onDestroy() $this")
        super.onDestroy()
        verifyCodeDialog?.dismissDialog(false)
        viewModel.apply {
            stopLoadingTimer()
            stopPeriodTimer()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LogUtil.debug(TAG, "onRequestPermissionsResult() $this, $requestCode, ${permissions.size}, ${grantResults.size}")
        // Any result for REQUEST_PERMISSIONS with a non-empty permissions array continues, whether
        // or not it was granted, because grantResults are not read; an empty array or another code
        // finishes the screen.
        if (requestCode == REQUEST_PERMISSIONS && permissions.isNotEmpty()) {
            startVerifyFlow()
        } else {
            LogUtil.warn(TAG, "onRequestPermissionsResult() may canceled, exit")
            finish()
        }
    }

    /**
     * 监听加载状态、失败状态及倒计时
     */
    private fun startObserve() {
        viewModel.apply {
            // true shows the verifying dialog and false dismisses it.
            processing.observe(this@InCallLinkVerifyActivity) { showLoading(it) }
            // When the loading timer started in startVerifyFlow reports a timeout, the user sees
            // the launch-failure toast and the screen closes.
            loadingTimeout.observe(this@InCallLinkVerifyActivity) {
                if (it) {
                    ToastUtils.showShortToast(this@InCallLinkVerifyActivity, R.string.url_invite_launch_fail)
                    finish()
                }
            }
            // Each positive value restarts the period timer from that value and refreshes the
            // dialog, so 60 shows 60 and lets the timer post the next value. A value of 0 or below
            // ends the countdown.
            periodCount.observe(this@InCallLinkVerifyActivity) {
                LogUtil.debug(TAG, "periodCount = $it")
                // Clearing mobileCodeTime means a later showVerifyCodeDialog will not seed the
                // countdown again from the stale server value.
                if (it <= 0) {
                    stopPeriodTimer()
                    verifyCodeDialog?.setCountingDown(false)
                    // 倒计时结束
                    mobileVerify.mobileCodeTime = 0
                } else {
                    startPeriodTimer(it)
                    verifyCodeDialog?.updateCountDown(it)
                }
            }
        }
    }

    private fun readIntent() {
        // The "id" extra names the invite being verified; a blank value ends the screen further
        // down.
        val mark = IntentUtils.getStringExtraSafe(intent, "id")
        viewModel.run {
            LogUtil.debug(TAG, "readIntent() $mark, ${verifyId}, ${isVerifying}")
            // An in-progress verification with a non-blank id keeps its existing verifyId, and the
            // intent's value is ignored.
            if (!isVerifying || verifyId.isBlank()) {
                // 未包含验证所需参数，解析之
                verifyId = mark
            }
            if (!verifyId.isBlank()) {
                val requestPermissions = getPhonePermissions(this@InCallLinkVerifyActivity)
                // Permissions are requested only when no share is active, some phone permissions
                // are missing and the device is not a foldable; in every other case verification
                // starts without asking.
                if (RequestRecordInfo.sharing || requestPermissions.isEmpty()
                    || FoldStateUtil.isFoldDevice()
                ) {
                    startVerifyFlow()
                } else {
                    requestPermissions(requestPermissions, REQUEST_PERMISSIONS)
                }
            } else {
                LogUtil.warn(TAG, "readIntent() verifyId empty!")
                ToastUtils.showShortToast(this@InCallLinkVerifyActivity, R.string.url_invite_launch_fail)
                finish()
            }
        }
    }
    
    /**
     * 开始验证流程
     */
    private fun startVerifyFlow() {
        viewModel.run {
            // On the first pass the phone number is verified. Once the code dialog stage is
            // reached (isVerifying), the dialog is simply reopened instead.
            if (!isVerifying) {
                // 验证手机号
                // 记录开始时间，用于计算Loading效果
                verifyStartTime = System.currentTimeMillis()
                if (!RequestRecordInfo.sharing) {
                    // The verifying dialog is not shown while a share is already active; the
                    // loading timer still runs.
                    processing.postValue(true)
                }
                startLoadingTimer()
                sendVerifyPhone()
            } else {
                // 延迟打开验证码页面
                checkBeforeShowVerifyCodeDialog()
            }
        }
    }

    /**
     * 验证手机号成功
     */
    private fun onVerifyPhoneSuccess(verify: MobileVerify) {
        LogUtil.debug(TAG, "onVerifyPhoneSuccess()")
        // The view model calls back after asynchronous work, so the UI is skipped if the screen
        // has already finished.
        if (!isActivityRunning()) {
            return
        }
        // The result is handled only after the loading dialog has been visible for at least one
        // second.
        checkLoadingDelayBlock {
            viewModel.processing.postValue(false)
            // 停止定时验证手机号
            viewModel.stopLoadingTimer()
            if (verify.targetMobile.isBlank()) {
                LogUtil.warn(TAG, "onVerifyPhoneSuccess, targetMobile is blank")
                ToastUtils.showShortToast(this, R.string.url_invite_launch_fail)
                finish()
                return@checkLoadingDelayBlock
            }
            // Stored so that the dialog, the SMS request, the status query and checkShareType all
            // read the verified data from the view model.
            viewModel.mobileVerify = verify
            lifecycleScope.launch {
                // checkTokenValid may yield null, and "== true" treats that the same as not
                // authenticated.
                val authed = viewModel.accountManager.checkTokenValid() == true
                LogUtil.info(TAG, "onVerifyPhoneSuccess, authed=$authed")
                if (viewModel.mobileVerify.sender) {
                    onSenderVerify(authed)
                } else {
                    onReceiverVerify(authed)
                }
            }
        }
    }

    /**
     * Example: with verifyStartTime at T and a callback at T+300 ms, gap is 700, so the block
     * waits 700 ms while the loading dialog shows; at T+1200 ms gap is -200 and the block runs at
     * once. The launch is tied to lifecycleScope, so the block is dropped if the screen is
     * destroyed.
     */
    private fun checkLoadingDelayBlock(block: () -> Unit) {
        lifecycleScope.launch {
            // 如果Loading未超过最小时间，等待最小时间
            val gap = 1000 - (System.currentTimeMillis() - verifyStartTime)
            LogUtil.verbose(TAG, "checkLoadingDelayBlock, gap=$gap")
            if (gap > 0 && loadingDialog?.isShowing == true) {
                delay(gap)
            }
            block()
        }
    }

    /**
     * 发送短信回调（失败）
     *
     * @param code     response.code
     * @param errorMsg response.errorMsg
     */
    private fun onSendFail(code: Int, errorMsg: String) {
        LogUtil.warn(TAG, "onSendFail, code:$code, errorMsg:$errorMsg")
        if (!isActivityRunning()) {
            return
        }
        // The error code is mapped to a message resource, with invite_fail_retry passed as the
        // second argument.
        ToastUtils.showShortToast(this, viewModel.run {
            getErrorMessageRes(code, R.string.invite_fail_retry)
        })
        finish()
    }

    /**
     * 发送短信回调（成功）
     */
    private fun onSendSuccess(data: SendSmsResult) {
        LogUtil.debug(TAG, "onSendSuccess, data=$data")
        if (!isActivityRunning()) {
            return
        }
        // A reply that arrives but reports sendResult false is handled as a failure with code 0
        // and an empty message.
        if (!data.sendResult) {
            LogUtil.warn(TAG, "onSendSuccess, sendResult is false")
            onSendFail(0, "")
            return
        }
        StatisticsManager.trackVerifyCodePushSuccess()
        checkBeforeShowVerifyCodeDialog()
    }

    /**
     * 延迟弹短信验证对话框
     */
    private fun checkBeforeShowVerifyCodeDialog() {
        // isVerifying is set only inside showVerifyCodeDialog, so the first show has no delay; a
        // reopen from startVerifyFlow waits 500 ms.
        lifecycleScope.launch {
            if (viewModel.isVerifying) {
                delay(500)
            }
            showVerifyCodeDialog()
        }
    }

    /**
     * 开启倒计时, 显示验证码弹窗
     */
    private fun showVerifyCodeDialog() {
        if (!isActivityRunning()) {
            return
        }
        // Any dialog still showing is dismissed before a new one takes its place, so only one
        // sheet exists at a time.
        verifyCodeDialog.takeIf {
            it != null && it.isShowing
        }?.let {
            it.dismiss()
        }
        verifyCodeDialog = VerifyCodeBottomDialog(
            this, PanelR.style.DefaultBottomSheetDialog
        )
        verifyCodeDialog?.let {
            // Wires the entered code to requestVerifyCode, the resend action to funcReSend and
            // dismissal to funcOnDismiss, which finishes the screen.
            it.setup(
                viewModel.mobileVerify.targetMobile,
                ::requestVerifyCode,
                ::funcReSend,
                ::funcOnDismiss
            )
            it.show()
        }
        // Marks the dialog stage, so readIntent keeps the verifyId and startVerifyFlow reopens the
        // dialog instead of verifying the number again.
        viewModel.isVerifying = true
        // The countdown is seeded only if none is running; for example, a null periodCount with
        // mobileCodeTime 60 posts 60, which the observer then counts down.
        if ((viewModel.periodCount.value ?: 0) <= 0) {
            viewModel.periodCount.postValue(viewModel.mobileVerify.mobileCodeTime.toInt())
        }
    }

    /**
     * 验证手机号失败
     * @param code    验证手机异常错误码
     * @param errorMsg 异常错误原因
     */
    private fun onVerifyPhoneFail(code: Int, errorMsg: String) {
        LogUtil.warn(TAG, "onVerifyPhoneFail, code:$code, errorMsg:$errorMsg")
        if (!isActivityRunning()) {
            return
        }
        // The failure toast is also delayed so the loading dialog stays up for its minimum time.
        checkLoadingDelayBlock {
            ToastUtils.showShortToast(this, viewModel.run {
                getErrorMessageRes(code)
            })
            finish()
        }
    }

    /**
     * 重新发送短信
     */
    private fun funcReSend() {
        sendSms()
    }

    /**
     * 重新发送短信回调（成功）, [data] is SendSmsResult
     */
    private fun onReSendSuccess(data: SendSmsResult) {
        LogUtil.debug(TAG, "onReSendSuccess, data=$data")
        if (!isActivityRunning()) {
            return
        }
        // The countdown is reset to a fixed 60 on every resend, whatever mobileCodeTime held.
        verifyCodeDialog?.onResendSuccess()
        // 重置倒计时
        viewModel.periodCount.postValue(60)
        StatisticsManager.trackVerifyCodePushSuccess()
    }

    /**
     * 请求校验验证码
     *
     * @param verifyCode   验证码
     */
    private fun requestVerifyCode(verifyCode: String) {
        // Checks the code against the verifyId read in readIntent.
        viewModel.targetCodeVerify(viewModel.verifyId, verifyCode, ::onVerifyCodeSuccess, ::onVerifyCodeFail)
    }

    /**
     * 请求校验验证码回调（成功）
     **/
    private fun onVerifyCodeSuccess(verify: CodeVerify) {
        LogUtil.debug(TAG, "onVerifyCodeSuccess()")
        if (!isActivityRunning()) {
            return
        }
        // Caches the code result, queries the status by its statusInstructionId, and saves the
        // target mobile slot under the same isTargetMobileInSlot condition that the
        // unauthenticated branch of onReceiverVerify checks.
        viewModel.run {
            // 本地缓存验证身份标识
            verify.also { codeVerify = it }.apply {
                // 查询状态
                queryInstructionOnce(codeVerify.statusInstructionId, ::queryOnceSuccess, ::queryOnceFail)
                if (isTargetMobileInSlot(this@InCallLinkVerifyActivity)) {
                    saveTargetMobileSlot()
                }
            }
        }
    }

    /**
     * 请求校验验证码回调（失败）
     *
     * @param code    response.code
     * @param errorMsg response.errorMsg
     **/
    private fun onVerifyCodeFail(code: Int, errorMsg: String) {
        LogUtil.warn(TAG, "onVerifyCodeFail, code:$code, errorMsg:$errorMsg")
        if (!isActivityRunning()) {
            return
        }
        verifyCodeDialog?.let {
            // For code 1005011 the sheet stays open with its input cleared so the user can retry;
            // any other code shows the mapped message and dismisses the sheet. Nothing is shown
            // when no sheet exists.
            if (code == 1005011) {
                it.clearCode()
                ToastUtils.showShortToast(it.context, R.string.url_invite_verify_code_error)
            } else {
                ToastUtils.showShortToast(this, viewModel.run { getErrorMessageRes(code) })
                it.dismiss()
            }
        }
    }

    /**
     * 底部弹框取消监听
     */
    private fun funcOnDismiss() {
        // Closing the code sheet ends the whole verification.
        finish()
    }

    private fun sendVerifyPhone() {
        viewModel.targetMobileVerify(::onVerifyPhoneSuccess, ::onVerifyPhoneFail)
    }

    private fun sendSms() {
        // A first send from checkBeforeSendSms has no sheet showing, so onSendSuccess opens one; a
        // resend from inside the sheet uses onReSendSuccess, which resets the countdown.
        val onSuccess = if (verifyCodeDialog.takeIf {
                it?.isShowing == true
            } != null) {
            ::onReSendSuccess
        } else {
            ::onSendSuccess
        }
        viewModel.targetSendSms(viewModel.mobileVerify.targetMobile, onSuccess, ::onSendFail)
    }

    private fun showLoading(show: Boolean) {
        LogUtil.debug(TAG, "showLoading() $show")
        if (show) {
            showVerifyLoading()
        } else {
            dismissVerifyLoading()
        }
    }

    private fun showVerifyLoading() {
        if (!isActivityRunning()) {
            return
        }
        LogUtil.debug(TAG, "showVerifyLoading()")
        // buildCancelableDialog is called with a null third argument, and the ?. lets
        // loadingDialog stay null if no dialog is built.
        loadingDialog = DialogUtils.buildCancelableDialog(
            this, R.string.url_invite_verifying_phone_no, null
        )?.show()
    }

    private fun dismissVerifyLoading() {
        LogUtil.debug(TAG, "dismissVerifyLoading")
        loadingDialog?.dismiss()
    }

    /**
     * Error paths finish without posting processing false, so the loading dialog is dismissed here
     * and the close animation is suppressed.
     */
    override fun finish() {
        super.finish()
        LogUtil.debug(TAG, "finish()")
        showLoading(false)
        overridePendingTransition(0, 0)
    }

    /**
     * 查询状态回调（失败）
     *
     * @param code    response.code
     * @param msg response.errorMsg
     */
    private fun queryOnceFail(code: Int, msg: String) {
        LogUtil.debug(TAG, "queryOnceFail = $code, $msg")
        // A failed status query does not stop the flow; the user still moves on to the waiting or
        // in-call screen according to role.
        if (viewModel.mobileVerify.sender) {
            goToWaiting()
        } else {
            goToIncalling()
        }
    }

    /**
     * 查询状态回调（成功）
     *
     * @param result 返回参数
     */
    private fun queryOnceSuccess(result: GetResult?) {
        LogUtil.debug(TAG, "queryOnceSuccess data = $result")
        // A null result falls to the else branch. Statuses 13, 5 and 25 show invite_canceled, 24
        // shows share_already_end, and 23 finishes with a toast that depends on sharing and on the
        // room.
        when (result?.status) {
            13, 5, 25 -> {
                ToastUtils.showShortToast(this, R.string.url_invite_canceled)
                finish()
            }
            24 -> {
                ToastUtils.showShortToast(this, R.string.share_already_end)
                finish()
            }
            23 -> {
                if (!RequestRecordInfo.sharing) {
                    ToastUtils.showShortToast(this, R.string.url_invite_launch_fail_other_in_sharing)
                } else {
                    // While a share is active in the same room, the screen finishes without a
                    // toast.
                    if (!viewModel.isSameRoomId()) {
                        ToastUtils.showShortToast(this, R.string.url_invite_launch_fail_in_sharing)
                    }
                }
                finish()
            }
            else -> {
                // Any other status moves on only when no share is active; during a share the
                // screen finishes, with a toast only when the room differs.
                if (!RequestRecordInfo.sharing) {
                    if (viewModel.mobileVerify.sender) {
                        goToWaiting()
                    } else {
                        goToIncalling()
                    }
                } else {
                    if (!viewModel.isSameRoomId()) {
                        ToastUtils.showShortToast(this, R.string.url_invite_launch_fail_in_sharing)
                    }
                    finish()
                }
            }
        }
    }

    private fun goToIncalling() {
        // checkShareType has already shown the toast and finished when the share type is unknown.
        if (!checkShareType()) {
            return
        }
        // 设置邀请应答后的设置信息
        val pushApplyInfo = viewModel.buildPushApplyInfo().also {
            // The apply info is stored and sharing is set before the launch, so any later
            // verification sees an active share.
            RequestRecordInfo.apply {
                pushApplyInfo = it
                sharing = true
            }
        }
        // The router in-call intent is used when BuildVersion.isDefaultSupported(); otherwise the
        // plain in-calling intent is built from the same apply info.
        val intent = if (BuildVersion.isDefaultSupported()) {
            RequestIntentFactory.buildRouterInCallIntent(this, pushApplyInfo)
        } else {
            RequestIntentFactory.buildInCallingIntent(this, pushApplyInfo)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        StatisticsManager.statisticsGoWaitingPageSuccess("go_incalling_from_link")
        finish()
    }

    private fun goToWaiting() {
        if (!checkShareType()) {
            return
        }
        // 更新requestRecordInfo状态
        RequestRecordInfo.apply {
            // RequestRecordInfo is filled before the intent is built, because WaitingExtraInfo
            // reads roomId and linkEffectiveSeconds from the assistanceApply set here.
            sharing = true
            // 存储邀请应答信息
            assistanceApply = viewModel.buildAssistanceApply()
            timestamp = System.currentTimeMillis()
        }
        val intent = Intent("sharescreen.intent.action.initiator.WAITING").apply {
            // setPackage restricts the implicit waiting action to this app's own component.
            setPackage(packageName)
            val bundle = Bundle()
            WaitingExtraInfo(
                viewModel.mobileVerify.targetMobile,
                null,
                null,
                RequestRecordInfo.assistanceApply.roomId,
                1,
                RequestRecordInfo.assistanceApply.linkEffectiveSeconds,
                0,
                1,
                0
            ).run {
                bundle.putParcelable("waiting_extra_info", this)
                bundle.putString("invite_state", "CONNECTING")
                putExtras(bundle)
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        StatisticsManager.statisticsGoWaitingPageSuccess("go_waiting_from_link")
        finish()
    }

    /**
     * 发起者验证手机号结果
     */
    private fun onSenderVerify(authed: Boolean) {
        // The sender path continues only when authenticated and the verified mobile equals
        // accountManager.accessToken; it queries instructionId, whereas the receiver paths query
        // statusInstructionId.
        if (authed && viewModel.run { mobileVerify.mobile == accountManager.accessToken }) {
            viewModel.queryInstructionOnce(viewModel.mobileVerify.instructionId, ::queryOnceSuccess, ::queryOnceFail)
        } else {
            LogUtil.warn(TAG, "onSenderVerify, mobile is not srcMobile, finish")
            ToastUtils.showShortToast(this, R.string.url_invite_launch_fail)
            finish()
        }
    }

    /**
     * 手机号被邀请者验证
     */
    private fun onReceiverVerify(authed: Boolean) {
        if (authed) {
            // For an authenticated receiver, the target mobile must equal the account token; on a
            // mismatch the toast differs depending on whether a share is active.
            if (viewModel.run { mobileVerify.targetMobile == accountManager.accessToken }) {
                viewModel.queryInstructionOnce(
                    viewModel.mobileVerify.statusInstructionId,
                    ::queryOnceSuccess,
                    ::queryOnceFail
                )
            } else {
                LogUtil.warn(TAG, "onReceiverVerify, targetMobile is not srcMobile, finish")
                ToastUtils.showShortToast(this, if (RequestRecordInfo.sharing) {
                    R.string.url_invite_launch_fail_in_sharing
                } else {
                    R.string.url_invite_launch_fail
                })
                finish()
            }
        } else {
            // Without authentication, a target mobile already stored in the slots skips the code
            // step entirely.
            if (viewModel.run {
                    isTargetMobileInSlot(this@InCallLinkVerifyActivity)
                            && getSlots().contains(mobileVerify.targetMobile)
                }) {
                // 手机号已在列表中，无需验证码，直接查询状态
                viewModel.queryInstructionOnce(
                    viewModel.mobileVerify.statusInstructionId,
                    ::queryOnceSuccess,
                    ::queryOnceFail
                )
            } else {
                // sendMessage 3 opens the code dialog without requesting an SMS; any other value
                // sends one first. Both are refused while a share is active.
                if (viewModel.mobileVerify.sendMessage == 3) {
                    // 直接弹验证码页
                    if (!RequestRecordInfo.sharing) {
                        checkBeforeShowVerifyCodeDialog()
                    } else {
                        LogUtil.warn(TAG, "onReceiverVerify(), in sharing, sent verify code!")
                        ToastUtils.showShortToast(this, R.string.url_invite_launch_fail_in_sharing)
                        finish()
                    }
                } else {
                    checkBeforeSendSms()
                }
            }
        }
    }

    private fun checkBeforeSendSms() {
        // An SMS is requested only when no share is active; otherwise the screen finishes with the
        // in-sharing toast.
        if (!RequestRecordInfo.sharing) {
            sendSms()
        } else {
            LogUtil.warn(TAG, "checkBeforeSendSms(), in sharing")
            ToastUtils.showShortToast(this, R.string.url_invite_launch_fail_in_sharing)
            finish()
        }
    }

    /**
     * The sender derives the type from send info and the receiver from push info, both keyed on
     * isMaster. A known type is stored on connectState; UNKNOWN finishes the screen and returns
     * false so callers stop before launching anything.
     */
    private fun checkShareType(): Boolean {
        // 获取分享类型
        val shareType = if (viewModel.mobileVerify.sender) {
            getShareTypeBySendInfo(viewModel.mobileVerify.isMaster)
        } else {
            getShareTypeByPushInfo(viewModel.mobileVerify.isMaster)
        }
        if (shareType != ShareType.UNKNOWN) {
            viewModel.connectState.shareType = shareType
            return true
        } else {
            LogUtil.warn(TAG, "checkShareType, ShareType.UNKNOWN illegal!")
            ToastUtils.showShortToast(this, R.string.url_invite_launch_fail)
            finish()
            return false
        }
    }
}
