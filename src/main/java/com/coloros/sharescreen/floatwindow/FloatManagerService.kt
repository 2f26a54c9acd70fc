/*
 * The service turns start intents and app-switch callbacks into messages on a background handler
 * thread. That thread's handler either calls FloatWindowManager directly or launches the work in
 * the service's coroutine scope. onCreate must run before anything else, because it sets the
 * context, the manager and the handler that every later call uses, and it registers the listener.
 * Enter and exit events share one message code, with arg1 set to 1 for enter and 0 for exit.
 * onDestroy unregisters the listener, removes the windows, clears the queue and stops the looper.
 */
package com.coloros.sharescreen.floatwindow

import android.content.Context
import android.content.Intent
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import com.coloros.sharescreen.common.base.MainScopeService
import com.coloros.sharescreen.common.base.WeakRefHandler
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ShareInAppUtil
import com.coloros.sharescreen.floatwindow.floatwindow.FloatWindowManager
import com.coloros.sharescreen.statemanager.observer.AppSwitchObserver
import kotlinx.coroutines.launch

/**
 * A service that manages the float windows through [FloatWindowManager].
 */
class FloatManagerService : MainScopeService() {
    private lateinit var mContext: Context
    private lateinit var mFloatWindowManager: FloatWindowManager
    private lateinit var mWorkHandler: WorkHandler

    /**
     * This is an inner class so that launch and mContext resolve to the enclosing service, while
     * the ref argument is supplied through WeakRefHandler.
     */
    inner class WorkHandler(looper: Looper, out: FloatManagerService) :
        WeakRefHandler<FloatManagerService>(looper, out) {
        override fun handleMessage(msg: Message, ref: FloatManagerService) {
            LogUtil.debug(TAG, "WorkHandler msg.what=${msg.what}, arg1:${msg.arg1}")
            when (msg.what) {
                MSG_SHOW_SMALL_WINDOW -> {
                    launch {
                        ref.mFloatWindowManager.showSmallWindow(mContext)
                    }
                }
                // Nothing is finished here directly; this queues an exit app-switch message that
                // runs after DELAY_APP_EXIT (1000 ms) and cancels any enter or exit still pending.
                MSG_FINSH_SHARE_ACTIVITY -> {
                    launch {
                        sendAppExitMessage(DELAY_APP_EXIT)
                    }
                }
                MSG_DISMISS_PREVIEW_WINDOW -> {
                    launch {
                        ref.mFloatWindowManager.dismissPreviewWindow()
                    }
                }
                // Unlike the other cases, this runs on the handler thread without launch; arg1 is
                // 1 after an enter and 0 after an exit.
                MSG_HANDLE_APP_SWITCH -> {
                    ref.mFloatWindowManager.handleAppSwitch(msg.arg1)
                }
            }
        }
    }

    private val appSwitchObserver = object : AppSwitchObserver.AppSwitchListener {
        override fun onShareInAppEnter() {
            LogUtil.debug(TAG, "onFakeShareAppEnter()")
            launch {
                // set playing app un-mute
                ShareInAppUtil.muteSharedApp(
                    ShareInAppUtil.params,
                    mContext,
                    false
                )
                mFloatWindowManager.operateTraceChanged(true, 2)
            }
        }

        override fun refreshListening() {
            LogUtil.debug(TAG, "onFakeShareAppExit()")
            launch {
                // set playing app mute
                ShareInAppUtil.muteSharedApp(
                    ShareInAppUtil.params,
                    mContext,
                    true
                )
                mFloatWindowManager.operateTraceChanged(false, 2)
            }
        }

        override fun onAppEnter2() {
            LogUtil.debug(TAG, "onSelfAppEnter()")
            // Removing the pending message first keeps only the latest event; for example, an exit
            // followed by an enter 100 ms later delivers just the enter, 150 ms after it.
            mWorkHandler.removeMessages(MSG_HANDLE_APP_SWITCH)
            val msg = mWorkHandler.obtainMessage(MSG_HANDLE_APP_SWITCH)
            msg.arg1 = 1
            mWorkHandler.sendMessageDelayed(msg, DELAY_POST_APP_ENTER)
        }

        override fun onSelfAppExit2() {
            LogUtil.debug(TAG, "onSelfAppExit()")
            sendAppExitMessage(DELAY_POST_APP_EXIT)
        }
    }

    override fun onCreate() {
        LogUtil.debug(TAG, "onCreate")

        mContext = this
        mFloatWindowManager = FloatWindowManager
        val thread = HandlerThread("ShareScreen_FloatManagerService", 10)
        thread.start()
        mWorkHandler = WorkHandler(thread.looper, this)
        AppSwitchObserver.addListener(appSwitchObserver)
    }

    override fun onDestroy() {
        LogUtil.debug(TAG, "onDestroy")
        AppSwitchObserver.removeListener(appSwitchObserver)
        mFloatWindowManager.removeAllWindow()
        mFloatWindowManager.releaseTextureView()
        // Passing null matches every token, so all queued messages and callbacks are dropped
        // before the looper quits.
        mWorkHandler.removeCallbacksAndMessages(null)
        mWorkHandler.looper.quitSafely()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.extras?.let {
            // A missing extra maps to -1, which sends nothing. Any other id is posted unchecked,
            // so only ids that handleMessage matches have an effect, and no handled case reads the
            // attached bundle.
            val msgId = it.getInt("extra_msg_id", -1)
            LogUtil.debug(TAG, "onStartCommand() msgId=$msgId")
            if (msgId != -1) {
                val msg = mWorkHandler.obtainMessage(msgId)
                msg.data = it.getBundle("extra_bundle")
                mWorkHandler.sendMessage(msg)
            }
        } ?: LogUtil.warning(TAG, "onStartCommand null params. intent:$intent")
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * send App exit message
     *
     * @param delayTime time delay
     */
    private fun sendAppExitMessage(delayTime: Long) {
        LogUtil.debug(TAG, "sendAppExitMsg()")
        mWorkHandler.removeMessages(MSG_HANDLE_APP_SWITCH)
        val msg = mWorkHandler.obtainMessage(MSG_HANDLE_APP_SWITCH)
        msg.arg1 = 0
        mWorkHandler.sendMessageDelayed(msg, delayTime)
    }

    companion object {
        private const val TAG = "FloatManagerService"

        private const val MSG_SHOW_SMALL_WINDOW = 1001
        private const val MSG_FINSH_SHARE_ACTIVITY = 1002
        private const val MSG_DISMISS_PREVIEW_WINDOW = 1004
        private const val MSG_HANDLE_APP_SWITCH = 1007

        /**
         * Enter and exit both wait 150 ms, while the finish-activity path waits 1000 ms before
         * signalling an exit.
         */
        private const val DELAY_POST_APP_ENTER = 150L
        private const val DELAY_POST_APP_EXIT = 150L
        private const val DELAY_APP_EXIT = 1000L
    }

}
