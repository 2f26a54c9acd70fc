/*
 * Runs the screen-sharing connection flow as a started service. onCreate prepares the process and
 * starts mediaConnectCallback with this service as its SelfStopListener. onStartCommand passes
 * each start's extras to that callback and stops the service when there are none or the callback
 * rejects them. The listener overrides cancelStop and scheduleStop either promote the service to
 * the foreground or stop it, possibly after a delay. onDestroy releases the callback, undoes the
 * keep-alive and stops the media foreground service if it is still running.
 */
package com.coloros.sharescreen.sharing.service

import android.Manifest
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.IBinder
import app.callback.ShareCallback
import app.connect.ShareController
import app.compat2.BuildVersion
import app.network.RequestApi
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.base.MainScopeService
import com.coloros.sharescreen.common.extensions.isPermissionGranted
import com.coloros.sharescreen.common.notification.NotificationManagerHelper
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.OplusFreezeUtil
import com.coloros.sharescreen.common.utils.PermissionUtil
import com.coloros.sharescreen.connecting.initiator.netrequest.InitiatorNetRequest
import com.coloros.sharescreen.connecting.receiver.netrequest.ReceiverNetRequest
import com.coloros.sharescreen.sharing.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.android.inject
import share.ShareLaunchData
import share.ShareStateHolder

class ConnectingService : MediaConnectCallback.SelfStopListener,
    MainScopeService() {

    // 获取必须的依赖
    private val shareStateHolder: ShareStateHolder by inject()
    /**
     * These delegates are lazy, but the mediaConnectCallback initializer reads every one of them.
     * So all of them resolve when the service object is constructed, before onCreate, and Koin
     * must already provide each definition at that point.
     */
    private val connectController: ShareController by inject()
    private val shareLaunchData: ShareLaunchData by inject()
    private val shareCallback: ShareCallback by inject()
    private val initiatorNetRequest: InitiatorNetRequest by inject()
    private val receiverNetRequest: ReceiverNetRequest by inject()
    private val requestApi: RequestApi by inject()

    // 创建 MediaConnectCallback 实例
    private val mediaConnectCallback = MediaConnectCallback(
        shareStateHolder,
        connectController,
        shareLaunchData,
        shareCallback,
        initiatorNetRequest,
        receiverNetRequest,
        requestApi
    )

    /**
     * Each bind returns a new LocalBinder, which declares no members, so bound clients get no API
     * from it.
     */
    override fun onBind(intent: Intent?): IBinder = LocalBinder()

    override fun onCreate() {
        super.onCreate()
        LogUtils.i(TAG, "OnCreate()")

        // Process setup runs before mediaConnectCallback.start, so the callback only starts after
        // the cancel service has been asked to stop.
        PermissionUtil.forceAllowProjectMedia(this, false)
        //冻结白名单
        OplusFreezeUtil.setKeepAlive(BaseApplication.Companion.getInstance(), true)
        // 停止取消服务
        stopService(Intent("sharescreen.intent.action.CANCEL_SERVICE").setPackage(packageName))

        // 开始监听，回调到本服务
        mediaConnectCallback.start(this)
    }

    override fun onDestroy() {
        LogUtils.i(TAG, "onDestroy()")

        // 释放所有监听器
        mediaConnectCallback.release()

        //冻结白名单
        OplusFreezeUtil.setKeepAlive(BaseApplication.Companion.getInstance(), false)

        // 若投流前台服务仍在运行，则停止它
        if (ConfigUtil.isServiceRunning(
                this,
                "com.coloros.sharescreen.sharing.service.MediaForegroundService"
            )
        ) {
            // The package is set on this action-based Intent because Android rejects implicit
            // intents for services.
            stopService(Intent("sharescreen.intent.action.MEDIA_FOREGROUND_SERVICE").setPackage(packageName))
        }

        // The parent's teardown runs last, after the callback has been released and the other
        // service stopped.
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        if (extras != null) {
            // 转发意图给 MediaConnectCallback
            if (!mediaConnectCallback.onStartCommand(extras)) {
                stopSelf()
            }
        } else {
            LogUtils.w(TAG, "extras is null!")
            stopSelf()
        }

        // With START_NOT_STICKY the system does not recreate the service with a null intent after
        // killing it, so a null intent here comes only from a caller.
        return START_NOT_STICKY
    }

    /**
     * 已授予录音权限时，启动默认的前台通知
     */
    override fun cancelStop() {
        // On Android 14 and later, a microphone-type foreground service needs RECORD_AUDIO
        // granted, and starting one without it throws a SecurityException.
        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            startForegroundDefaultNotification()
        }
    }

    /**
     * 创建默认的前台托管服务通知，根据当前分享状态选择通知文案
     */
    fun startForegroundDefaultNotification() {
        // isSharing is checked first, so when both flags are true the text is wait_accept.
        val notificationText = if (shareStateHolder.isSharing) {
            getString(R.string.wait_accept)
        } else if (shareStateHolder.isReady) {
            getString(R.string.receive_invitation)
        } else {
            getString(R.string.share_screen_name)
        }

        val notificationCompat = NotificationManagerHelper.getInstance()
            .createOngoingNotification(notificationText)
        // The service type argument exists only on newer API levels, so older versions use the
        // two-argument overload.
        if (BuildVersion.isAndroid14OrLater()) {
            startForeground(
                NOTIFICATION_ID,
                notificationCompat,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            )
        } else {
            startForeground(NOTIFICATION_ID, notificationCompat)
        }
        LogUtils.i(TAG, "startForegroundDefaultNotification()")
    }

    override fun scheduleStop(delayTime: Long) {
        stopSelfSafely(delayTime)
    }

    /**
     * 延时停止自己的服务，延时不大于 0 时立即停止
     */
    fun stopSelfSafely(delayTime: Long) {
        LogUtils.d(TAG, "stopSelfSafely() delayTime=$delayTime")
        // Each positive delay launches its own coroutine, and nothing here cancels an earlier
        // pending one. For example, scheduleStop(3000) followed by stopSelfSafely(0) stops the
        // service at once, and the first coroutine still calls stopSelf later if it is still
        // running.
        if (delayTime > 0) {
            launch(Dispatchers.Main) {
                // 等待一段时间后停止服务
                delay(delayTime)
                LogUtils.d(TAG, "stopSelfSafely() delay end to stop")
                stopSelf()
            }
        } else {
            LogUtils.d(TAG, "stopSelfSafely() to stop")
            stopSelf()
        }
    }

    /**
     * 本地 Binder 实例
     */
    inner class LocalBinder : Binder() {}

    /**
     * 伴生对象单例
     */
    companion object {

        /**
         * 日志 TAG
         */
        private const val TAG = "ConnectingService"

        /**
         * 前台通知 ID
         */
        private const val NOTIFICATION_ID = 3000
    }
}
