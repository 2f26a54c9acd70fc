/*
 * Backs the operation-trace switch in the panel. It holds an open or closed state and supplies
 * icon and name resources. On each real state change it notifies the registered listener, passes
 * the open flag to FloatWindowManager and records an open or close statistics event.
 */
package com.coloros.sharescreen.floatwindow.panel.entity

import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.ValueListener
import com.coloros.sharescreen.floatwindow.floatwindow.FloatWindowManager
import com.coloros.sharescreen.floatwindow.panel.PanelSwitch
import com.coloros.sharescreen.floatwindow.panel.SwitchState

class TraceSwitchItem : PanelSwitch {

    private var state: SwitchState = SwitchState.CLOSE
    private var stateListener: ValueListener<SwitchState>? = null

    /**
     * The open icon and the dark close icon share one drawable; only the light close icon differs.
     */
    override fun getOpenIcon(): Int = R.drawable.switch_operate_trace_off_night_or_on
    override fun getCloseIconDark(): Int = R.drawable.switch_operate_trace_off_night_or_on
    override fun getCloseIconLight(): Int = R.drawable.switch_operate_trace_off

    override fun getName(): Int = com.coloros.sharescreen.floatwindow.R.string.operate_tracing

    override fun getState(): SwitchState = state

    /**
     * Setting the current state again returns at once, so the listener, FloatWindowManager and
     * statistics fire only on an actual transition; the listener hears the new value before the
     * window manager does.
     */
    override fun setState(value: SwitchState) {
        if (this.state == value) {
            return
        }
        this.state = value
        stateListener?.onChange(state)
        val isOpen = state == SwitchState.OPEN
        FloatWindowManager.operateTraceChanged(isOpen, 3)
        if (isOpen) {
            StatisticsManager.trackSubjectorOpenOperation()
        } else {
            StatisticsManager.trackSubjectorCloseOperation()
        }
    }

    override fun getCallback(): ValueListener<SwitchState>? {
        return stateListener
    }

    override fun setCallback(callback: ValueListener<SwitchState>?) {
        stateListener = callback
    }

}
