package com.coloros.sharescreen.connecting.switch_

import android.content.Context
import android.content.Intent
import android.hardware.input.OplusInputManager
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import app.compat2.BuildVersion
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.RoleSwitchDialogUtil
import com.coloros.sharescreen.statemanager.StateManager
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferUtils
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData
import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo
import com.oplusx.sysapi.hardware.input.InputManagerNative
import com.oplus.compat.hardware.input.InputManagerNative as CompatInputManagerNative

/**
 * Moves a session between its screens (privacy page, waiting, in-call) and runs the role switch
 * between the two sides; it keeps the waiting page's extra info for the session services.
 */
object RoleSwitcher {
    private const val TAG = "RoleSwitcher"
    private const val ACTION_PRIVACY_PAGE = "sharescreen.intent.action.PRIVACY_PAGE"
    private const val ACTION_WAITING = "sharescreen.intent.action.initiator.WAITING"
    private const val ACTION_IN_CALLING = "sharescreen.intent.action.IN_CALLING"

    private var waitingExtraInfo: WaitingExtraInfo? = null

    fun updateExtraInfo(info: WaitingExtraInfo?) {
        waitingExtraInfo = info
    }

    fun getWaitingExtraInfo(): WaitingExtraInfo? = waitingExtraInfo

    fun switchToPrivacy(context: Context, bundle: Bundle?, packageName: String) {
        startPage(context, ACTION_PRIVACY_PAGE, bundle, packageName)
    }

    /** The waiting page stays only for an invitation in progress, marked here as the start page marks it. */
    fun switchToWaiting(context: Context, bundle: Bundle?, packageName: String) {
        RequestRecordInfo.sharing = true
        startPage(context, ACTION_WAITING, bundle, packageName)
    }

    fun switchToInCalling(context: Context, bundle: Bundle?, packageName: String) {
        startPage(context, ACTION_IN_CALLING, bundle, packageName)
    }

    private fun startPage(context: Context, action: String, bundle: Bundle?, packageName: String) {
        LogUtil.debug(TAG, "startPage() $action")
        val intent = Intent(action).apply {
            setPackage(packageName)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            bundle?.let { putExtras(it) }
        }
        context.startActivity(intent)
    }

    /**
     * The master side asks the other side to take its role and waits behind a cancelable loading
     * dialog; cancelling clears the busy flag. The other side asks its user first.
     */
    fun startRoleSwitch(context: Context, name: String = "", inApp: Boolean = false) {
        LogUtil.debug(TAG, "startRoleSwitch() master=${RequestRecordInfo.masterSide}, inApp=$inApp")
        if (RequestRecordInfo.masterSide) {
            StateManager.getInstance().busy = true
            RoleSwitchDialogUtil.showCancelLoadingDialog(context, funcCancel = {
                StateManager.getInstance().busy = false
            })
            DataTransferUtils.sendSwitchToRoleOne()
        } else {
            RoleSwitchDialogUtil.showReceiveSwitchDialog(context, name, {
                updateRoleState(context, true)
                DataTransferUtils.sendSwitchToRoleTwo()
            }, null, null)
        }
    }

    /** After a switch the busy flag is cleared; [busy] is set while a switch is still running. */
    fun updateRoleState(context: Context, busy: Boolean) {
        LogUtil.debug(TAG, "updateRoleState() busy=$busy")
        StateManager.getInstance().busy = busy
        RoleSwitchDialogUtil.refreshDialogs(context)
    }

    /**
     * The other side's back, home or recents key is pressed here, injected as
     * MirageWindowController.injectBackKey injects keys.
     */
    fun handleKeyClick(data: TransferData.KeyClickData) {
        LogUtil.debug(TAG, "handleKeyClick() $data")
        val now = SystemClock.uptimeMillis()
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val event = KeyEvent(now, now, action, data.keyCode, 0)
            if (BuildVersion.isAndroid14OrLaterOplus()) {
                OplusInputManager().injectInputEvent(event, 2)
            } else if (BuildVersion.isAndroid14OrLater()) {
                InputManagerNative.injectInputEventById(event, 2, 0)
            } else {
                CompatInputManagerNative.injectInputEventById(event, 2, 0)
            }
        }
    }
}
