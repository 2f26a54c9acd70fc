/*
 * Describes a panel switch as resource ids for its icons, name and backgrounds, a state the
 * implementer stores, and one ValueListener slot. The icon and name getters default to -1 and the
 * backgrounds to shared drawables. The default reset forces CLOSE, while the default requestState
 * and refresh do nothing.
 */
package com.coloros.sharescreen.floatwindow.panel

import com.coloros.sharescreen.common.utils.ValueListener
import com.coloros.sharescreen.floatwindow.R

interface PanelSwitch {
    fun getOpenIcon(): Int {
        return -1
    }

    fun getCloseIconLight(): Int {
        return -1
    }

    fun getCloseIconDark(): Int {
        return -1
    }

    fun getDisabledIconLight(): Int {
        return -1
    }

    fun getDisabledIconDark(): Int {
        return -1
    }

    fun getName(): Int {
        return -1
    }

    fun getOpenBackground(): Int {
        return R.drawable.panel_switch_bg_on
    }

    fun getCloseBackground(): Int {
        return R.drawable.panel_switch_bg_off
    }

    fun getDisabledBackground(): Int {
        return R.drawable.panel_switch_bg_off_disable
    }

    fun getState(): SwitchState

    fun setState(value: SwitchState)

    fun isSupported(): Boolean {
        return true
    }

    fun isOpen(): Boolean {
        return getState() == SwitchState.OPEN
    }

    fun needsUnlock(): Boolean {
        return false
    }

    fun requestState(state: SwitchState) {}
    /**
     * Clears the slot only when given the listener it currently holds, so passing a listener that
     * has since been replaced leaves the newer one in place.
     */
    fun unregisterCallback(callback: ValueListener<SwitchState>?) {
        if (callback == getCallback()) {
            setCallback(null)
        }
    }

    fun refresh() {}
    fun reset() {
        setState(SwitchState.CLOSE)
    }

    /**
     * Passes straight to setCallback, so registering again replaces whatever listener was held
     * before.
     */
    fun registerCallback(callback: ValueListener<SwitchState>?) {
        setCallback(callback)
    }

    fun setCallback(callback: ValueListener<SwitchState>?)
    fun getCallback(): ValueListener<SwitchState>?
}
