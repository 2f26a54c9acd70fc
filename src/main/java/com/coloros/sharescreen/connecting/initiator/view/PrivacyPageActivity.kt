/*
 * Transparent gate that reads which flow to enter from its extras, waits for the privacy statement
 * to be accepted when needed, then either applies for a share and moves to the waiting page or
 * moves straight to the in-calling page. readIntent stores the flag, bundle and parsed info in
 * PrivacyPageViewModel, and switchToNextDelayed acts on them, so readIntent has to run first. In
 * the waiting flow the global sharing flag is set while the apply is pending and cleared by either
 * callback or by the timeout observer, with a loading dialog shown meanwhile. The finish override
 * stops the timer and dismisses that dialog.
 */
package com.coloros.sharescreen.connecting.initiator.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.coloros.sharescreen.common.base.BaseVMActivity
import com.coloros.sharescreen.common.extensions.isActivityRunning
import com.coloros.sharescreen.common.utils.DialogUtils
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ToastUtils
import com.coloros.sharescreen.connecting.R
import com.coloros.sharescreen.connecting.databinding.TransparentActivityLayoutBinding
import com.coloros.sharescreen.connecting.initiator.viewmodel.PrivacyPageViewModel
import com.coloros.sharescreen.connecting.switch_.RoleSwitcher
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.sdk.bean.InCallingInfo
import com.oplus.sharescreen.sdk.bean.WaitingInfo
import com.oplus.sharescreen.domain.callback.ApplyCallback
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Transparent page shown before switching to the waiting or in-calling flow.
 * It switches to the next page immediately if the privacy page does not need to be shown.
 */
class PrivacyPageActivity : BaseVMActivity<PrivacyPageViewModel, TransparentActivityLayoutBinding>() {

    /**
     * Kept so dismissSwitchLoading can close the dialog that showSwitchLoading created; it stays
     * null until the first show.
     */
    private var loadingDialog: androidx.appcompat.app.AlertDialog? = null

    // handles the result of the share request
    private val switchCallback = object : ApplyCallback {
        // Both callbacks clear the sharing flag first and touch the UI only if the activity is
        // still running, since the result can come back after the page has stopped.
        override fun onFail(errorCode: Int) {
            RequestRecordInfo.sharing = false
            if (isActivityRunning()) {
                ToastUtils.showShortToast(
                    this@PrivacyPageActivity,
                    R.string.invite_fail_retry
                )
                finish()
            }
        }

        // The bundle saved by readIntent is forwarded to the waiting page, so the original extras
        // travel on with the switch.
        override fun onSuccess() {
            RequestRecordInfo.sharing = false
            if (isActivityRunning()) {
                val bundle = viewModel.extraBundle
                RoleSwitcher.switchToWaiting(this@PrivacyPageActivity, bundle, packageName)
                finish()
            }
        }
    }

    /**
     * Waits 300 ms after acceptance before continuing; the same switch is called directly from
     * onCreate when no statement is needed.
     */
    override fun onStatementAccepted() {
        super.onStatementAccepted()
        launch {
            delay(300L)
            switchToNextDelayed()
        }
    }

    /**
     * Cleanup runs after super.finish, so the timer is stopped and the dialog dismissed on every
     * call, including calls made from readIntent during onCreate; the slide-out animation replaces
     * the default close transition.
     */
    override fun finish() {
        super.finish()
        viewModel.stopLoadingTimer()
        showLoadingLayout(false)
        overridePendingTransition(
            com.coloros.sharescreen.common.R.anim.no_anim,
            com.coloros.sharescreen.common.R.anim.slide_out_from_top
        )
    }

    override fun getViewModelClass(): Class<PrivacyPageViewModel> {
        return PrivacyPageViewModel::class.java
    }

    override fun createViewBinding(): TransparentActivityLayoutBinding {
        return TransparentActivityLayoutBinding.inflate(layoutInflater)
    }

    override fun initViewModel() {
        viewModel = getViewModel<PrivacyPageViewModel>()
    }

    override fun initViews() {
        // Only a true value shows the dialog; hiding it is left to finish.
        viewModel.waitingState.observe(this) {
            if (it) {
                showLoadingLayout(true)
            }
        }

        // A timeout ends the request the same way as onFail: flag cleared, retry toast shown, page
        // closed.
        viewModel.timeoutState.observe(this) {
            if (it) {
                RequestRecordInfo.sharing = false
                ToastUtils.showShortToast(this, R.string.invite_fail_retry)
                finish()
            }
        }
    }

    fun getPageType(): Int {
        return 3
    }

    /**
     * The statement is shown until the repository records agreement, after which the page skips
     * straight to the next step.
     */
    override fun shouldShowStatement(): Boolean {
        return !viewModel.statementRepository.isAgreed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Disable transition effect as much as possible
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        // Has to run before the switch below, because switchToNextDelayed branches on the flag and
        // info this stores in the view model.
        readIntent(savedInstanceState)
        // When no statement is needed the switch happens at once; otherwise it waits for
        // onStatementAccepted.
        if (!shouldShowStatement()) {
            LogUtil.log(TAG, "do not need to show privacy page, switchToNext")
            switchToNextDelayed()
        }
    }

    override fun onDestroy() {
        LogUtil.log(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtil.logInfo(TAG, "onNewIntent() intent=$intent")
        // A new intent's extras are passed in place of saved state, so readIntent parses them
        // instead of the original intent.
        intent?.extras?.let {
            // if new intent coming, read it
            readIntent(it)
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtil.log(TAG, "onResume")
    }

    /**
     * Prefers saved state over the launch intent, so a restored page keeps the flow it was started
     * with. For flag 1 the WaitingInfo under extra_sdk_waiting_info is read, for flag 3 the
     * InCallingInfo under extra_sdk_in_calling_info; a missing parcelable leaves the view model's
     * existing value.
     */
    private fun readIntent(savedInstanceState: Bundle?) {
        LogUtil.log(TAG, "readIntent() viewModel.bundle=${viewModel.extraBundle}")
        (savedInstanceState ?: intent.extras).let { extraBundle ->
            LogUtil.log(TAG, "readIntent() extraBundle=$extraBundle")
            if (extraBundle != null) {
                // Lets the bundle unmarshal the sdk bean parcelables read below with this app's
                // classes.
                extraBundle.classLoader = PrivacyPageActivity::class.java.classLoader
                // A missing flag reads as 0, which fails the validity check.
                val nextFlag = extraBundle.getInt("extra_next_flag", 0)
                LogUtil.log(TAG, "readIntent() flag=$nextFlag")
                if (isValidNextFlagOf(nextFlag)) {
                    with(viewModel) {
                        // The flag is stored in retryCount, which switchToNextDelayed later
                        // branches on.
                        this.retryCount = nextFlag
                        this.extraBundle = extraBundle
                        when (this.retryCount) {
                            1 -> {
                                extraBundle.getParcelable<WaitingInfo>(
                                    "extra_sdk_waiting_info"
                                )?.let {
                                    this.waitingInfo = it
                                }
                            }

                            3 -> {
                                extraBundle.getParcelable<InCallingInfo>(
                                    "extra_sdk_in_calling_info"
                                )?.let {
                                    this.inCallingInfo = it
                                }
                            }

                            else -> {
                                // do nothing
                            }
                        }
                    }
                }
                // Checks the view model rather than the new flag, so an invalid flag ends the page
                // only when no valid one was stored before: a page started with flag 3 that gets a
                // new intent with flag 0 keeps flag 3 and stays open.
                if (!isValidNextFlagOf(viewModel.retryCount)) {
                    LogUtil.logError(TAG, "readIntent() error extra nextFlag")
                    finish()
                }
            } else {
                LogUtil.logError(TAG, "readIntent() null extra")
                finish()
            }
        }
    }

    private fun switchToNextDelayed() {
        // Branches on the stored flag: 1 starts the share request and waits for switchCallback or
        // the timeout, 3 opens the in-calling page and closes this one, and any other value does
        // nothing.
        when (viewModel.retryCount) {
            1 -> {
                val waitingInfo = viewModel.waitingInfo
                // Invalid waiting info ends the page without sending a request, so the sharing
                // flag is not set on this path.
                if (waitingInfo.checkValid()) {
                    // Set before the apply starts and cleared by onFail, onSuccess or the timeout
                    // observer.
                    RequestRecordInfo.sharing = true
                    // postValue reaches the waitingState observer in initViews, which shows the
                    // loading dialog.
                    viewModel.waitingState.postValue(true)
                    viewModel.startLoadingTimer()
                    viewModel.startApply(switchCallback)
                } else {
                    LogUtil.logError(TAG, "switchToNext() go request null info!")
                    finish()
                }
            }

            3 -> {
                RoleSwitcher.switchToInCalling(
                    this@PrivacyPageActivity,
                    viewModel.extraBundle,
                    this@PrivacyPageActivity.packageName
                )
                finish()
            }

            else -> {
                // do nothing
            }
        }
    }

    private fun showLoadingLayout(show: Boolean) {
        LogUtil.log(TAG, "showLoadingLayout() $show")
        if (show) {
            showSwitchLoading()
        } else {
            dismissSwitchLoading()
        }
    }

    private fun showSwitchLoading() {
        // Skips building the dialog when the activity is no longer running.
        if (!isActivityRunning()) return
        LogUtil.log(TAG, "showSwitchLoading")

        // If buildDialog returns null, no dialog is created, attached or shown.
        val builder = DialogUtils.buildDialog(this, R.string.send_loading)
        loadingDialog = builder?.create()
        DialogUtils.attachWindowListener(loadingDialog)
        loadingDialog?.show()
        builder?.c0()
    }

    private fun dismissSwitchLoading() {
        LogUtil.log(TAG, "dismissSwitchLoading")
        // Does nothing when no dialog was ever shown; the reference itself is kept after
        // dismissal.
        loadingDialog.let { dialog ->
            if (dialog != null) {
                dialog.dismiss()
            }
        }
    }

    // 1: waiting flow, 3: in-calling flow
    private fun isValidNextFlagOf(flag: Int) = flag == 1 || flag == 3

    companion object {
        private const val TAG = "PrivacyPageActivity"
    }
}
