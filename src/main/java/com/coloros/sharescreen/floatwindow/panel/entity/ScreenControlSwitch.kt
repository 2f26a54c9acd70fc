/*
 * Models the panel switch that lets the other side control this phone. Requesting OPEN through
 * requestState shows an authorization dialog. Confirming that dialog while the switch is CLOSE
 * sets it to OPEN, notifies the listener and calls refresh, which sends the allow-control flag to
 * the peer. Whenever the state is CLOSE, refresh also marks a pending permission reset on the
 * float window manager.
 */
package com.coloros.sharescreen.floatwindow.panel.entity

import com.coloros.sharescreen.common.R as CommonR
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.RoleSwitchDialogUtil
import com.coloros.sharescreen.common.utils.ValueListener
import com.coloros.sharescreen.floatwindow.FloatWindowApplication
import com.coloros.sharescreen.floatwindow.R
import com.coloros.sharescreen.floatwindow.floatwindow.FloatWindowManager
import com.coloros.sharescreen.floatwindow.panel.PanelSwitch
import com.coloros.sharescreen.floatwindow.panel.SwitchState
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import app.compat2.WindowManagerCompat

class ScreenControlSwitch : PanelSwitch {

    private var listener: ValueListener<SwitchState>? = null

    private var switchState: SwitchState = SwitchState.CLOSE

    override fun getCallback(): ValueListener<SwitchState>? {
        return listener
    }

    override fun setCallback(callback: ValueListener<SwitchState>?) {
        this.listener = callback
    }

    override fun getState(): SwitchState {
        return switchState
    }

    override fun refresh() {
        // Only CLOSE sets the pending reset flag, and only OPEN sends true, so a DISABLE state
        // sends false without setting the flag.
        if (getState() == SwitchState.CLOSE) {
            FloatWindowManager.isPendingPermissionReset = true
        }
        DataTransferUtils.sendAllowControlData(getState() == SwitchState.OPEN)
    }

    override fun requestState(state: SwitchState) {
        // A request for CLOSE or DISABLE changes nothing here, but the statistics event below is
        // recorded for every request, whatever state is asked for.
        if (state == SwitchState.OPEN) {
            showAuthDialog()
        }
        // 埋点-主控端允许控制-开启
        StatisticsManager.trackSubjectorGrant()
    }

    /**
     * Stores the state and notifies the listener, but sends nothing to the peer; only refresh does
     * that.
     */
    override fun setState(value: SwitchState) {
        if (switchState != value) {
            switchState = value
            getCallback()?.onChange(switchState)
        }
    }

    override fun getName(): Int {
        return R.string.allow_screen_control_new
    }

    override fun getOpenIcon(): Int {
        return CommonR.drawable.switch_allow_control_off_night_or_on
    }

    override fun getCloseIconDark(): Int {
        return CommonR.drawable.switch_allow_control_off_night_or_on
    }

    override fun getCloseIconLight(): Int {
        return CommonR.drawable.switch_allow_control_off
    }

    override fun needsUnlock(): Boolean {
        return true
    }

    fun showAuthDialog() {
        val context = FloatWindowApplication.appContext
        val builder = COUIAlertDialogBuilder(
            RoleSwitchDialogUtil.createThemedContext(
                ConfigUtil.getDisplayContext(context),
                CommonR.style.DialogTheme
            )
        )
        builder.setTitle(R.string.auth_other_side_control_my_phone2)
        builder.setPositiveButton(
            R.string.authorization
        ) { _, _ ->
            if (getState() == SwitchState.CLOSE) {
                setState(SwitchState.OPEN)
                refresh()
                // 埋点-主控端允许控制-确定授权
                StatisticsManager.trackSubjectorConfirmGrantOperation()
            }
        }
        builder.setNegativeButton(
            R.string.button_cancel
        ) { _, _ ->
            if (getState() == SwitchState.OPEN) {
                DataTransferUtils.sendAllowControlData(false)
            }
        }
        builder.setCancelable(false)
        val dialog = builder.create()
        // The overlay window type is applied before show(), as in the role-switch dialog.
        dialog.window?.run {
            setType(WindowManagerCompat.getLegacyOverlayType())
        }

        dialog.show()
        builder.c0()
        FloatWindowManager.setPanelAlertDialog(dialog)
    }
}
