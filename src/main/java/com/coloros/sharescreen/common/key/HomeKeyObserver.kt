/*
 * Turns the system's close-system-dialogs broadcast into home key callbacks. register() first
 * removes any earlier receiver and then registers a new receiver on the application context. The
 * inner receiver reads the broadcast's reason extra and calls whichever listener setListener last
 * stored. Because the receiver reads the listener field on every broadcast, the listener can be
 * swapped or cleared at any time.
 */
package com.coloros.sharescreen.common.key

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.coloros.sharescreen.common.utils.LogUtil

class HomeKeyObserver(context: Context) {
    /**
     * Holding the application context lets the receiver outlive whatever component passed the
     * context in.
     */
    private val appContext: Context = context.applicationContext
    private var receiver: HomeKeyBroadcastReceiver? = null
    private var listener: HomeKeyListener? = null
    private var registered = false

    fun register() {
        // Calling unregister first means repeated register calls leave only one receiver active.
        unregister()
        val intentFilter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        receiver = HomeKeyBroadcastReceiver()
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from the system or this app.
        appContext.registerReceiver(
            receiver,
            intentFilter,
            Context.RECEIVER_NOT_EXPORTED,
        )
        registered = true
    }

    fun unregister() {
        // Any exception from unregisterReceiver is logged and swallowed, so callers need no try
        // block.
        try {
            if (registered && receiver != null) {
                appContext.unregisterReceiver(receiver)
                receiver = null
            }
        } catch (e: Exception) {
            LogUtil.logException(TAG, e)
        }
    }

    fun setListener(listener: HomeKeyListener?) {
        this.listener = listener
    }

    internal inner class HomeKeyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == intent.action) {
                // Broadcasts without a reason extra are ignored, and reasons other than the two
                // matched below are dropped.
                val reason = intent.getStringExtra("reason") ?: return
                if (reason == "homekey") {
                    // home key 处理点
                    listener?.onHomeKeyPressed()
                } else if (reason == "recentapps") {
                    // long press home key or activity switch
                    listener?.onHomeKeyLongPressed()
                }
            }
        }
    }

    interface HomeKeyListener {
        fun onHomeKeyPressed()

        fun onHomeKeyLongPressed()
    }

    companion object {
        private const val TAG = "HomeKeyObserver"
    }
}
