/*
 * Runs a foreground service whose notification reflects the current share state. Each start
 * command reads an optional WaitingExtraInfo from the intent and picks a content text from
 * ShareStateHolder. It then builds either a generic ongoing notification or, for an
 * APPLY_SCREEN_SEND share with info present, a connecting-state initiator notification. Both state
 * objects are injected lazily through Koin and resolved only when the notification is built.
 */
package com.coloros.sharescreen.sharing.service

import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.IBinder
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.base.MainScopeService
import com.coloros.sharescreen.common.notification.NotificationManagerHelper
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.PermissionUtil
import com.coloros.sharescreen.sharing.R
import com.oplus.sharescreen.domain.entities.state.connect.InvitationResponseStatus
import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import app.compat2.BuildVersion
import notification.InitiatorNotifications
import org.koin.android.ext.android.inject
import share.ShareLaunchData
import share.ShareStateHolder

/**
 * Foreground service that posts the sharing notification, using the media projection
 * service type on newer Android versions.
 */
class MediaForegroundService : MainScopeService() {
    companion object {
        private const val TAG = "MediaForegroundService"
    }

    /**
     * Koin resolves these lazily, on first access through the getters below, so injection cost is
     * paid at the first start command.
     */
    private val sharingStateLazy: Lazy<ShareStateHolder> = inject()
    private val sharingInfoLazy: Lazy<ShareLaunchData> = inject()
    private val sharingState: ShareStateHolder
        get() = sharingStateLazy.value
    private val sharingInfo: ShareLaunchData
        get() = sharingInfoLazy.value

    /**
     * Carries no methods, so binding gives clients only a connection handle; onBind returns a new
     * instance each time.
     */
    inner class LocalBinder : Binder()


    private fun startForegroundNotification(info: WaitingExtraInfo?) {
        /**
         * The order of checks matters: if isSharing and isReady are both true, the sharing text
         * wins.
         */
        val contentText: String = if (sharingState.isSharing) {
            getString(R.string.wait_accept)
        } else if (sharingState.isReady) {
            getString(R.string.receive_invitation)
        } else {
            getString(R.string.share_screen_name)
        }
        /**
         * Example: info is non-null but shareType is not APPLY_SCREEN_SEND, so the generic
         * notification with contentText is used; the initiator branch ignores contentText.
         */
        val notification = if (info == null || sharingState.shareType != ShareType.APPLY_SCREEN_SEND) {
            NotificationManagerHelper.getInstance().createOngoingNotification(
                contentText
            )
        } else {
            InitiatorNotifications.buildNotification(
                BaseApplication.instance,
                InvitationResponseStatus.CONNECTING,
                info,
                sharingInfo.isLaunched
            )
        }
        /**
         * Both branches use the same notification id, so a repeated start replaces the existing
         * notification instead of adding a second one; the media-projection type is passed only on
         * Android 14 or later.
         */
        if (BuildVersion.isAndroid14OrLater()) {
            PermissionUtil.forceAllowProjectMedia(this, true)
            startForeground(3000, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(3000, notification)
        }
        LogUtil.log(TAG, "startForegroundDefaultNotification()")
    }

    override fun onCreate() {
        super.onCreate()
        LogUtil.log(TAG, "OnCreate()")
    }

    override fun onDestroy() {
        LogUtil.log(TAG, "onDestroy()")
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder {
        return LocalBinder()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // A missing intent, missing extras or missing key all give null, which selects the generic
        // notification.
        val info = intent?.extras?.getParcelable<WaitingExtraInfo>("waiting_extra_info")
        startForegroundNotification(info)
        // The system will not recreate the service after killing it, so the notification returns
        // only on an explicit new start.
        return START_NOT_STICKY
    }
}
