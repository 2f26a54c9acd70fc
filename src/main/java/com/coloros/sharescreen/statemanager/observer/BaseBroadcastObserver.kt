/*
 * Base for observers that feed broadcasts to listeners: startListening registers one private
 * receiver on the application context of the subclass's context with its intentFilter, and
 * stopListening removes it. Broadcasts with no intent or no action are dropped; the rest go to
 * onReceiveAction with the action string and the full intent.
 */
package com.coloros.sharescreen.statemanager.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.annotation.VisibleForTesting
import com.coloros.sharescreen.common.utils.LogUtil

abstract class BaseBroadcastObserver<T> : ListenerRegistry<T>() {

    override fun startListening() {
        // RECEIVER_EXPORTED lets broadcasts from other apps that match the filter reach the
        // receiver.
        context.applicationContext.registerReceiver(baseReceiver, intentFilter, Context.RECEIVER_EXPORTED)
    }

    override fun stopListening() {
        // The platform throws IllegalArgumentException for a receiver that is not registered, so
        // this needs a prior startListening.
        context.applicationContext.unregisterReceiver(baseReceiver)
    }

    @get:VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    abstract val context: Context

    @get:VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    abstract val intentFilter: IntentFilter

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    abstract fun onReceiveAction(action: String, intent: Intent)

    companion object {
        private const val TAG = "BaseBroadcastObserver"
    }

    private val baseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val action = intent.action
                if (action != null) {
                    LogUtil.d(TAG, "onReceive action: $action")
                    onReceiveAction(action, intent)
                }
            }
        }
    }
}
