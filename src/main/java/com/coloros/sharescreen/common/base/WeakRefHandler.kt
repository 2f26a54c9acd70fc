/*
 * Handler holding its target only weakly, passing each message with the still-live target to the
 * subclass, and dropping messages once the target is collected.
 */
package com.coloros.sharescreen.common.base

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.coloros.sharescreen.common.utils.LogUtil
import java.lang.ref.WeakReference

/**
 * ModuleName: ShareScreen
 * Description: Design A Custom Handler
 */

abstract class WeakRefHandler<T : Any> : Handler {

    /**
     * Weak so queued messages cannot keep the target alive.
     */
    private var weakRef: WeakReference<T>

    constructor(o: T) {
        weakRef = WeakReference<T>(o)
    }

    constructor(looper: Looper, o: T) : super(looper) {
        weakRef = WeakReference<T>(o)
    }

    /**
     * Handle the receipt of the message
     */
    override fun handleMessage(msg: Message) {
        val ref = weakRef.get()
        // Target already collected: logs and returns without calling either handler.
        if (ref == null) {
            LogUtil.warn(TAG, "ref is null")
            return
        }
        handleMessage(msg, ref)
        super.handleMessage(msg);
    }

    abstract fun handleMessage(msg: Message, ref: T)

    companion object {
        private const val TAG = "WeakRefHandler"
    }
}
