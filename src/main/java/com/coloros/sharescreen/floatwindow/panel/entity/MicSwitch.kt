/*
 * Models the microphone toggle in the panel as a switch whose state is held in switchState,
 * starting at CLOSE. setState changes the state only when the new value differs, then notifies the
 * registered listener and tells the share controller to enable or disable the shared-screen
 * microphone. refresh instead pushes the current state to the microphone state manager together
 * with the connection state holder. The remaining overrides supply the label and icon resources.
 */
package com.coloros.sharescreen.floatwindow.panel.entity

import com.coloros.sharescreen.common.R as CommonR
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.ValueListener
import com.coloros.sharescreen.floatwindow.R
import com.coloros.sharescreen.floatwindow.panel.PanelSwitch
import com.coloros.sharescreen.floatwindow.panel.SwitchState
import app.connect.ShareController
import microphone.MicrophoneStateManager
import share.ShareStateHolder

class MicSwitch(
    private val connectState: ShareStateHolder,
    private val ortcInterface: ShareController,
) : PanelSwitch {
    companion object {
        private const val TAG = "SwitchMic"
    }

    private var listener: ValueListener<SwitchState>? = null

    private var switchState: SwitchState = SwitchState.CLOSE

    override fun getCallback(): ValueListener<SwitchState>? {
        return listener
    }

    override fun setCallback(callback: ValueListener<SwitchState>?) {
        this.listener = callback
    }

    override fun refresh() {
        // Only OPEN counts as enabled, so both CLOSE and DISABLE turn the microphone off here.
        MicrophoneStateManager.setMicEnabled(
            getState() == SwitchState.OPEN,
            connectState
        )
    }

    override fun getState(): SwitchState {
        LogUtils.debug(TAG, "switchState get() = $switchState")
        return switchState
    }

    override fun setState(value: SwitchState) {
        LogUtils.warn(TAG, "switchState new=$value old=$switchState")
        // Setting the current value again does nothing: no callback fires and the controller is
        // not called again.
        if (switchState != value) {
            switchState = value
            getCallback()?.onChange(switchState)
            val enabled = switchState == SwitchState.OPEN
            ortcInterface.setShareScreenMicEnabled(enabled)
        }
    }

    override fun getName(): Int {
        return R.string.microphone
    }

    override fun getOpenIcon(): Int {
        return CommonR.drawable.switch_mic_on
    }

    override fun getCloseIconLight(): Int {
        return CommonR.drawable.switch_mic_off
    }

    override fun getCloseIconDark(): Int {
        return CommonR.drawable.switch_mic_off_night
    }

    override fun getDisabledIconLight(): Int {
        return CommonR.drawable.switch_mic_off_disable
    }

    override fun getDisabledIconDark(): Int {
        return CommonR.drawable.switch_mic_off_disable_night
    }

}
