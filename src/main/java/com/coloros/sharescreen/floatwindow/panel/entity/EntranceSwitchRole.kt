/*
 * Offers a panel entry that asks the user, through a non-cancelable overlay dialog, whether to
 * switch roles and watch the other side's screen, and then requests that switch. performAction
 * opens the confirmation dialog, and its positive button calls ensuredToSwitchRole. That method
 * checks the network and connection state, clears the busy flag, asks the share controller to
 * change role and shows a loading dialog that can be cancelled. Cancelling the loading dialog
 * shows a toast and sends a switch-to-role-one message. Support depends only on a version flag,
 * and the entry never reports itself busy.
 */
package com.coloros.sharescreen.floatwindow.panel.entity

import com.coloros.sharescreen.common.R as CommonR
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.NetWorkMonitor
import com.coloros.sharescreen.common.utils.RoleSwitchDialogUtil
import com.coloros.sharescreen.common.utils.ToastUtils
import com.coloros.sharescreen.floatwindow.FloatWindowApplication
import com.coloros.sharescreen.floatwindow.R
import com.coloros.sharescreen.floatwindow.floatwindow.FloatWindowManager
import com.coloros.sharescreen.floatwindow.panel.PanelEntrance
import com.coloros.sharescreen.floatwindow.panel.SwitchState
import com.coloros.sharescreen.statemanager.StateManager
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferUtils
import com.coloros.sharescreen.statemanager.datatransfer.VersionSupporter
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import app.compat2.WindowManagerCompat
import app.connect.ShareController
import share.ShareStateHolder

class EntranceSwitchRole(
    private val connectState: ShareStateHolder,
    private val ortcInterface: ShareController,
) : PanelEntrance {
    companion object {
        private const val TAG = "EntranceSwitchRole"
    }

    private var listener: PanelEntrance.Callback? = null

    private var switchState: SwitchState = SwitchState.CLOSE

    /**
     * 切换角色
     */
    fun ensuredToSwitchRole() {
        LogUtils.debug(TAG, "ensuredToSwitchRole()")
        val context = FloatWindowApplication.appContext
        // Without a network the request stops after a toast, so no role change is sent and no
        // loading dialog appears.
        if (!NetWorkMonitor.isNetworkAvailable(context)) {
            ToastUtils.showShortToast(context, R.string.no_network)
            return
        }
        // A muted state is only logged; it does not stop the switch.
        if (connectState.isMuted) {
            LogUtils.debug(TAG, "in reconnecting")
        }

        // The switch goes ahead only when the holder reports isFinished; otherwise it returns with
        // a warning and sends nothing.
        if (!connectState.isFinished) {
            LogUtils.warn(TAG, "this side is not projector, return")
            return
        }
        // 重置忙状态
        StateManager.getInstance().busy = false
        // The change request is sent before the loading dialog is shown. The dialog's cancel
        // action is the only place in this class that sends the switch-to-role-one message.
        ortcInterface.requestChangeRole(true)
        RoleSwitchDialogUtil.showCancelLoadingDialog(context, {
            ToastUtils.showShortToast(FloatWindowApplication.appContext, R.string.switch_role_canceled)
            DataTransferUtils.sendSwitchToRoleOne()
        })
    }

    /**
     * 显示切换屏幕弹窗
     */
    fun showConfirmDialog() {
        val context = FloatWindowApplication.appContext
        val builder = COUIAlertDialogBuilder(
            RoleSwitchDialogUtil.createThemedContext(
                ConfigUtil.getDisplayContext(context),
                CommonR.style.DialogTheme
            )
        )
        builder.setTitle(R.string.ensure_to_watch_other_screen)
        builder.setPositiveButton(R.string.sure) { _, _ -> ensuredToSwitchRole() }
        builder.setNegativeButton(R.string.button_cancel, null)
        // With cancelable off, back presses and outside touches do not close the dialog, so it
        // ends only through a button; the cancel button has no listener and just dismisses.
        builder.setCancelable(false)
        val dialog = builder.create()

        // The overlay window type is set before show(), so the dialog built from the application
        // context is added with that type.
        dialog.window?.run {
            setType(WindowManagerCompat.getLegacyOverlayType())
        }

        dialog.show()
        builder.c0()
        FloatWindowManager.setPanelAlertDialog(dialog)
    }


    override fun getCallback(): PanelEntrance.Callback? {
        return listener
    }

    override fun setCallback(callback: PanelEntrance.Callback?) {
        this.listener = callback
    }

    override fun isSupported(): Boolean {
        return VersionSupporter.isSupportSwitchRole
    }

    override fun performAction() {
        LogUtils.debug(TAG, "doEnter")
        showConfirmDialog()
    }

    override fun getName(): String {
        return FloatWindowApplication.appContext.getString(R.string.panel_entrance_watch_other_screen)
    }

    /**
     * Always false, while the share-in-app entry always returns true.
     */
    override fun isBusy(): Boolean {
        return false
    }

}
