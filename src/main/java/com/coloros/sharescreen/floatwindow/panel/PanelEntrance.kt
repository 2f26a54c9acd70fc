/*
 * Defines a panel entry with default text, icon, action and support flag. It holds a single
 * callback slot: registering replaces the slot, unregistering clears it only for the callback it
 * holds, and notifyChanged calls it if set.
 */
package com.coloros.sharescreen.floatwindow.panel

import android.graphics.drawable.Drawable

interface PanelEntrance {
    fun getIcon(): Drawable? {
        return null
    }

    fun getName(): String {
        return ""
    }

    fun getSummary(): String {
        return ""
    }

    fun performAction() {}
    fun isSupported(): Boolean {
        return true
    }

    fun registerCallback(callback: Callback?) {
        setCallback(callback)
    }

    fun unregisterCallback(callback: Callback?) {
        if (callback == getCallback()) {
            setCallback(null)
        }
    }

    fun isBusy(): Boolean
    {
        return false
    }

    fun notifyChanged() {
        getCallback()?.onChanged()
    }

    fun setCallback(callback: Callback?)
    fun getCallback(): Callback?

    fun interface Callback
    {
        fun onChanged()
    }
}
