/*
 * Runs the remote-control handshake between two screen-sharing peers. Incoming RequestControlData
 * codes are dispatched in handleRequestControlData, and outgoing requests and replies go through
 * DataTransferUtils. Four dialog fields and three flags (silent request, control granted to the
 * peer, pending withdrawal) are shared singleton state that the show and reset methods read or
 * clear. The show methods dismiss the dialog a field already holds before building a new one.
 * Callers rebuild visible dialogs through releaseAndShowPreviewDialog or onConfigChanged, and
 * clear state with resetControlState or dismissAllDialogs.
 */
package com.coloros.sharescreen.sharing.view

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.compat2.WindowManagerCompat
import app.connect.ShareController
import com.coloros.sharescreen.common.R as CommonR
import com.coloros.sharescreen.common.extensions.dismissWhenShowing
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.DialogUtils
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.RoleSwitchDialogUtil
import com.coloros.sharescreen.common.utils.SharePreference
import com.coloros.sharescreen.common.utils.ToastUtils
import com.coloros.sharescreen.sharing.R
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import share.ShareStateHolder

/**
 * Being a Kotlin object, every field is process-wide, and dialog references stay held until
 * dismissAllDialogs sets them to null.
 */
object ControlStateManager : KoinComponent {

    /**
     * Set by the first request that arrives while the share is active, or by
     * sendRequestControlSilent. While it is true, later requests fall through to the confirmation
     * dialog unless control is already granted. Only resetControlState clears it.
     */
    private var mSilentReqControl = false

    /**
     * Persisted with a default of true and cleared when the user ticks the checkbox in the
     * allow-request dialog. Nothing in this object sets it back to true.
     */
    private var spNeedShowAllowRequestDialog by SharePreference("sp_need_show_allow_request_dialog", true)

    // 账户是否已经控制他人设备
    private var mRemoteControlOthers = false

    /**
     * Resolved through Koin; handleRequestControlData reads its isPaused and isActive flags to
     * pick a branch.
     */
    private val transferState by inject<ShareStateHolder>()
    /**
     * Only queried for isConnected before an automatic grant.
     */
    private val mediaController by inject<ShareController>()

    // 对方请求控制时的确认dialog
    private var mRequestControlDialog: AlertDialog? = null
    // 请求对方允许控制屏幕的dialog
    private var mAllowScreenControlDialog: AlertDialog? = null
    // 对方拒绝控制的dialog
    private var mRefuseControlDialog: AlertDialog? = null
    // 等待对方确认控制的dialog
    private var mLoadingDialog: AlertDialog? = null

    /**
     * Set when code 0 arrives while not paused. The next tap on agree then shows a cancellation
     * toast instead of granting, and clears the flag.
     */
    private var mShouldShowWithdrawToast = false

    fun handleRequestControlData(context: Context, transferData: TransferData.RequestControlData) {
        LogUtil.logMessage(TAG, "dealOnReceiveData transferData is ${transferData.requestControlState}")
        when (transferData.requestControlState) {
            // When paused, the peer is answered with allow false at once, and any waiting dialog
            // is closed with a refusal toast. Otherwise the withdrawal is only remembered for the
            // pending request dialog.
            0 -> {
                if (transferState.isPaused) {
                    LogUtil.logMessage(TAG, "mLoadingDialog=$mLoadingDialog")
                    DataTransferUtils.sendAllowControlData(false)
                    mLoadingDialog?.let {
                        it.dismiss()
                        Toast.makeText(context, R.string.other_refuse_remote_control, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    mShouldShowWithdrawToast = true
                }
            }
            2 -> {
                mLoadingDialog?.dismiss()
                StatisticsManager.trackViewerRequestControlSuccess()
            }
            4 -> {
                mLoadingDialog?.dismissWhenShowing()
                showRefuseRemoteControlToast(context)
            }
            3 -> {
                showDisableRemoteControlToast(context)
            }
            // With the share active, the first request is granted without a dialog (allow true,
            // then code 2) if media is connected. mSilentReqControl is set even when media is not
            // connected, so later requests show the dialog unless control was already granted.
            1 -> {
                if (!transferState.isActive){
                    showRequestControlDialog(context)
                }else if(!mSilentReqControl) {
                    if (mediaController.isConnected()){
                        DataTransferUtils.sendAllowControlData(true)
                        DataTransferUtils.sendRequestControlData(2)
                        mRemoteControlOthers = true
                    }else {
                        LogUtil.logWarning(TAG, "sdk silent REQUESTED, media not connect!")
                    }
                    mSilentReqControl = true
                }else if (!mRemoteControlOthers) {
                    showRequestControlDialog(context)
                }
            }
        }
    }

    // 重新显示正在显示的请求控制dialog和等待界面dialog
    fun releaseAndShowPreviewDialog(activity: Activity) {
        // Only dialogs whose old instance is still showing are rebuilt on the given activity. The
        // rebuilt loading dialog's button withdraws with code 0, as in
        // sendRequestAndShowLoadingDialog.
        if (mAllowScreenControlDialog?.isShowing == true) {
            showAllowScreenControlRequest(activity)
        }
        if (mLoadingDialog?.isShowing == true) {
            showLoadingDialog(activity, {
                DataTransferUtils.sendRequestControlData(0)
                mLoadingDialog = null
            })
        }
    }

    /**
     * Rebuilding the request dialog dismisses the old one and fires its dismiss listener. If the
     * night-mode bit changed since that dialog was built, the listener keeps
     * mShouldShowWithdrawToast, so the new dialog still reports the withdrawal.
     */
    fun onConfigChanged(context: Context) {
        if (mRefuseControlDialog?.isShowing == true) {
            showRefuseControlDialog(context)
        }
        if (mRequestControlDialog?.isShowing == true) {
            showRequestControlDialog(context)
        }
    }

    /**
     * Each dialog is dismissed before its field is nulled, so none stays on screen without a
     * reference. mSilentReqControl is left as is; resetControlState clears it too.
     */
    fun dismissAllDialogs() {
        mAllowScreenControlDialog?.dismiss()
        mRequestControlDialog?.dismiss()
        mLoadingDialog?.dismiss()
        mRefuseControlDialog?.dismiss()
        mAllowScreenControlDialog = null
        mRequestControlDialog = null
        mLoadingDialog = null
        mRefuseControlDialog = null
        mRemoteControlOthers = false
    }

    fun resetControlState() {
        mSilentReqControl = false
        dismissAllDialogs()
    }

    fun resetRemoteControlState() {
        mRemoteControlOthers = false
    }

    // 请求对方允许控制屏幕
    fun showAllowScreenControlRequest(activity: Activity) {
        // 防止重复显示
        if (mAllowScreenControlDialog?.isShowing == true) {
            mAllowScreenControlDialog?.dismiss()
        }

        // After the user opted out, the request goes out immediately with no confirmation.
        if (!spNeedShowAllowRequestDialog) {
            sendRequestAndShowLoadingDialog(activity)
            return
        }

        // 显示确认dialog，确认后按勾选状态记录是否不再提示，并发送请求
        mAllowScreenControlDialog = DialogUtils.showSecurityAlertDialog(
            activity, R.string.request_other_allow_screen_control_title,
            R.string.request_other_allow_screen_control_content2
        ) { resultReflection, isChecked ->
            if (resultReflection == DialogInterface.BUTTON_POSITIVE) {
                // The checkbox only counts on the positive button; cancelling leaves the
                // preference unchanged.
                if (isChecked) {
                    spNeedShowAllowRequestDialog = false
                }
                sendRequestAndShowLoadingDialog(activity)
            }
        }
    }

    // 对方不允许控制的toast提示
    fun showDisableRemoteControlToast(context: Context) {
        ToastUtils.showShortToast(context, R.string.other_disable_remote_control)
    }

    // 提示对方拒绝控制
    fun showRefuseControlDialog(context: Context) {
        mRefuseControlDialog?.dismiss()
        mLoadingDialog?.dismiss()
        mRefuseControlDialog = DialogUtils.showPositiveDialog(
            ConfigUtil.getDisplayContext(context),
            R.string.other_refuse_remote_control, R.string.known
        )
        mRefuseControlDialog?.let {
            it.window?.setType(WindowManagerCompat.getLegacyOverlayType())
            it.setCanceledOnTouchOutside(false)
            it.show()
        }
    }

    // 投射方 拒绝被控制的toast提示
    fun showRefuseRemoteControlToast(context: Context) {
        ToastUtils.showShortToast(context, R.string.other_refuse_remote_control)
    }

    fun sendRequestAndShowLoadingDialog(context: Context) {
        LogUtil.logMessage(TAG, "mRequestCheckedDialog")
        // Code 1 is sent before the waiting dialog appears. The dialog's button withdraws with
        // code 0 and nulls the field, so releaseAndShowPreviewDialog will not rebuild it.
        DataTransferUtils.sendRequestControlData(1)
        showLoadingDialog(context, {
            DataTransferUtils.sendRequestControlData(0)
            mLoadingDialog = null
        })
    }

    /**
     * Sends the request without any dialog and sets mSilentReqControl, so an incoming code 1 no
     * longer takes the automatic-grant branch.
     */
    fun sendRequestControlSilent() {
        LogUtil.logMessage(TAG, "sendRequestControlSilent()")
        DataTransferUtils.sendRequestControlData(1)
        mSilentReqControl = true
    }

    // 关闭请求控制dialog，显示等待对方确认的dialog
    fun showLoadingDialog(context: Context, onButtonClick: () -> Unit, onDismiss: (() -> Unit)? = null) {
        // Closes the confirmation dialog and any older waiting dialog first, so only one waiting
        // dialog is referenced at a time.
        mAllowScreenControlDialog?.dismiss()
        mLoadingDialog?.dismiss()
        val themedContext = RoleSwitchDialogUtil.createThemedContext(context, CommonR.style.DialogTheme)
        val builder = DialogUtils.buildDialog(themedContext, R.string.waiting_for_other_agreement, onDismiss, true, onButtonClick)
        // If buildDialog returns null, no dialog is shown and mLoadingDialog becomes null.
        mLoadingDialog = builder?.create()
        mLoadingDialog?.let {
            DialogUtils.attachWindowListener(it)
        }
        mLoadingDialog?.show()
        builder?.c0()
    }

    fun showRequestControlDialog(context: Context) {
        mRequestControlDialog?.dismiss()
        // Captured at creation so the dismiss listener can compare it with the configuration at
        // dismissal time.
        val uiMode = context.resources.configuration.uiMode
        val builder = COUIAlertDialogBuilder(RoleSwitchDialogUtil.createThemedContext(ConfigUtil.getDisplayContext(context), CommonR.style.DialogTheme))
        builder.setTitle(R.string.assistance_other_request_control_new2)
        builder.setPositiveButton(R.string.agree) { _, _ ->
            LogUtil.logMessage(TAG, "shouldShowWithdrawToast=$mShouldShowWithdrawToast")
            // A pending withdrawal turns agree into a cancellation notice, and nothing is sent to
            // the peer.
            if (mShouldShowWithdrawToast) {
                ToastUtils.showShortToast(context, R.string.switch_role_other_canceled)
                mShouldShowWithdrawToast = false
            } else {
                DataTransferUtils.sendAllowControlData(true)
                StatisticsManager.trackSubjectorConfirmGrantOperation()
                DataTransferUtils.sendRequestControlData(2)
                mRemoteControlOthers = true
            }
        }
        builder.setNegativeButton(R.string.refuse) { _, _ ->
            DataTransferUtils.sendRequestControlData(0)
            mShouldShowWithdrawToast = false
        }
        builder.setOnDismissListener { dialog ->
            val currentNightMode = context.resources.configuration.uiMode
            // Example: a dialog built in light mode (uiMode 0x11, flag 0) and dismissed after
            // switching to dark (0x21, flag 0x20) has differing flags, so the withdrawal flag
            // survives for the recreated dialog. Equal flags clear it.
            if (nightModeFlag(uiMode) == nightModeFlag(currentNightMode)) {
                LogUtil.logMessage(TAG, "Night mode not changed, reset shouldShowWithdrawToast.")
                mShouldShowWithdrawToast = false
            }
        }
        // Not cancelable, so only the two buttons or a call to dismiss close it.
        builder.setCancelable(false)
        mRequestControlDialog = builder.create()
        mRequestControlDialog?.window?.setType(WindowManagerCompat.getLegacyOverlayType())
        mRequestControlDialog?.show()
        builder.c0()
    }

    // 取出夜间模式标志位
    private fun nightModeFlag(uiMode: Int): Int {
        // Keeps only the night bit: 0x21 gives 0x20 and 0x11 gives 0.
        return uiMode and Configuration.UI_MODE_NIGHT_YES
    }
}

private const val TAG = "ControlStateManager"
