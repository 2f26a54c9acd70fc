/*
 * Hosts a MediaConnectCallback built from injected dependencies and starts it in onCreate, passing
 * itself as the stop listener. Start extras are handed to the callback, and the service stops
 * itself when there are no extras or the callback rejects them. The callback can also ask for a
 * delayed stop through scheduleStop. On destroy, unless the keep-alive flag is set, the service
 * releases the callback and stops MediaForegroundService if it is running; the listener is
 * released in every case.
 */
package com.coloros.sharescreen.sharing.service

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.callback.ShareCallback
import com.coloros.sharescreen.common.base.MainScopeService
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.OplusFreezeUtil
import com.coloros.sharescreen.connecting.initiator.netrequest.InitiatorNetRequest
import com.coloros.sharescreen.connecting.receiver.netrequest.ReceiverNetRequest
import app.connect.ShareController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.network.RequestApi
import org.koin.android.ext.android.inject
import share.ShareLaunchData
import share.ShareStateHolder

class CancelCallBackService : MainScopeService(), MediaConnectCallback.SelfStopListener {

    private val mMediaConfig: ShareStateHolder by inject()

    private val mShareController: ShareController by inject()

    private val mSharedPre: ShareLaunchData by inject()

    private val mHandler: ShareCallback by inject()

    private val mRequestPresenter: InitiatorNetRequest by inject()

    private val mReceiverRequest: ReceiverNetRequest by inject()

    private val mStatusController: RequestApi by inject()

    /**
     * This initializer reads each by-inject delegate, so all seven dependencies are resolved when
     * the service object is constructed, not on first use.
     */
    private val mMediaConnectCallback = MediaConnectCallback(
        mMediaConfig,
        mShareController,
        mSharedPre,
        mHandler,
        mRequestPresenter,
        mReceiverRequest,
        mStatusController
    )

    override fun onCreate() {
        super.onCreate()
        LogUtils.warn(TAG, "OnCreate()")
        mMediaConnectCallback.start(this)
    }

    override fun onDestroy() {
        LogUtils.warn(TAG, "onDestroy()")

        // Release runs only when getKeepAlive() returns exactly false.
        if (OplusFreezeUtil.getKeepAlive() == false) {
            LogUtils.warn(TAG, "release")
            mMediaConnectCallback.release()
            // The running check matches the service by its fully qualified class name string, so
            // renaming that class requires changing this literal.
            if (ConfigUtil.isServiceRunning(this, "com.coloros.sharescreen.sharing.service.MediaForegroundService")) {
                val intent = Intent("sharescreen.intent.action.CANCEL_SERVICE")
                    .setPackage(packageName)
                stopService(intent)
            }
        }
        // Runs whether or not the release branch above ran.
        mMediaConnectCallback.releaseListener()
        super.onDestroy()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // A null intent or an intent without extras stops the service at once.
        val extras = intent?.extras ?: run {
            LogUtils.warning(TAG, "extras is null!")
            stopSelf()
            return START_NOT_STICKY
        }

        // A false result stops the service; START_NOT_STICKY means the system does not recreate it
        // after it is killed.
        if (!mMediaConnectCallback.onStartCommand(extras)) {
            stopSelf()
        }
        return START_NOT_STICKY
    }

    fun stopSelfSafely(delayTime: Long) {
        LogUtils.debug(TAG, "stopSelfSafely() delayTime=$delayTime")
        when {
            // For example, delayTime 500 stops the service after a 500 ms coroutine delay on the
            // main thread, while 0 or a negative value stops it immediately.
            delayTime > 0L -> {
                launch(Dispatchers.Main) {
                    delay(delayTime)
                    LogUtils.debug(TAG, "stopSelfSafely() delay end to stop")
                    stopSelf()
                }
            }
            else -> {
                LogUtils.debug(TAG, "stopSelfSafely() to stop")
                stopSelf()
            }
        }
    }

    override fun scheduleStop(delayTime: Long) {
        LogUtils.debug(TAG, "onConnectStop")
        stopSelfSafely(delayTime)
    }

    /**
     * Only logs; a delayed stop already launched by stopSelfSafely keeps running.
     */
    override fun cancelStop() {
        LogUtils.debug(TAG, "onPrepareStart")
    }

    override fun onBind(intent: Intent?): IBinder {
        // Each bind returns a fresh LocalBinder, which has no members.
        return LocalBinder()
    }

    inner class LocalBinder : Binder() {

    }

    companion object {
        private const val TAG = "CancelCallBackService"
    }
}
