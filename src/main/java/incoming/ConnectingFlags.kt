package incoming

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import com.coloros.sharescreen.common.notification.NotificationManagerHelper
import com.coloros.sharescreen.common.utils.LogUtil
import com.google.gson.Gson
import com.oplus.sharescreen.domain.entities.request.PushApplyInfo
import app.compat2.StatusBarCompat

/**
 * State of the incoming (receiver) screen and its banner: whether the invitation goes through the
 * full-screen receive service, and the banner whose tap reaches NotificationReceiver.
 */
object ConnectingFlags {
    private const val TAG = "IncomingConnectingFlags"
    private const val IN_CALLING_SENDER_APK_VERSION = "in_calling_sender_apk_version"
    private const val IN_CALLING_MEDIA_SUPPORT_CODE = "in_calling_media_support_code"

    @Volatile
    private var inCalling = false

    /** The push took the full-screen receive path: full screen with notifications allowed. */
    fun isFullScreenEnabled(): Boolean =
        StatusBarCompat.isFullScreen() && NotificationManagerHelper.getInstance().isNotificationEnabled()

    fun setInCalling(value: Boolean) {
        LogUtil.debug(TAG, "setInCalling() $value")
        inCalling = value
    }

    /**
     * Banner for an incoming invitation; its tap is sent to NotificationReceiver with the push's
     * number, room, resolution and versions. In full screen it is posted without the heads-up channel.
     */
    fun createIncomingNotification(
        context: Context,
        title: String,
        deviceName: String,
        pushContent: String,
        avatar: Bitmap?,
        isFullScreen: Boolean
    ): Notification {
        val info = try {
            Gson().fromJson(pushContent, PushApplyInfo::class.java)
        } catch (e: RuntimeException) {
            LogUtil.warn(TAG, "createIncomingNotification() bad push content", e)
            null
        } ?: PushApplyInfo()
        val pendingIntent = connecting.ConnectingFlags.clickIntent(context, info.mobile, info.roomId, info.resolution) {
            putExtra(IN_CALLING_SENDER_APK_VERSION, info.senderApkVersion)
            putExtra(IN_CALLING_MEDIA_SUPPORT_CODE, info.mediaSupportCode)
        }
        return NotificationManagerHelper.getInstance()
            .createOngoingBannerNotification(title, deviceName, pendingIntent, avatar, !isFullScreen)
    }
}
