/*
 * Relays the system's screen-off, screen-on and user-present broadcasts to registered
 * ScreenActionListener objects. The base observer is given the intent filter and the application
 * context, and each received action is mapped to the matching listener callback through
 * dispatchReceivedAction.
 */
package com.coloros.sharescreen.statemanager.observer

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.coloros.sharescreen.common.base.BaseApplication

/**
 * 用于监听系统 Screen 事件。包括息屏、亮屏和用户开始使用手机。
 */
object ScreenActionObserver :
    BaseBroadcastObserver<ScreenActionObserver.ScreenActionListener>() {

    /**
     * 要监听的 intent filter。
     */
    override val intentFilter: IntentFilter
        get() = IntentFilter().apply {
            // The getter builds a new filter with these three actions on every read.
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_USER_PRESENT)
        }

    override val context: Context
        get() = BaseApplication.getInstance()

    /**
     * 收到广播事件。
     */
    override fun onReceiveAction(action: String, data: Intent) {
        // Any other action is ignored, and because the listener callbacks have empty default
        // bodies, a listener overrides only the events it needs.
        when (action) {
            Intent.ACTION_SCREEN_OFF -> dispatchReceivedAction {
                onReceiveScreenOff()
            }
            Intent.ACTION_SCREEN_ON -> dispatchReceivedAction {
                onReceiveScreenOn()
            }
            Intent.ACTION_USER_PRESENT -> dispatchReceivedAction {
                onReceiveUserPresent()
            }
        }
    }

    /**
     * Screen 事件对应的监听器。
     */
    interface ScreenActionListener {
        /**
         * 息屏。
         */
        fun onReceiveScreenOff() {}
        /**
         * 亮屏。
         */
        fun onReceiveScreenOn() {}
        /**
         * 用户开始使用手机。
         */
        fun onReceiveUserPresent() {}
    }
}
