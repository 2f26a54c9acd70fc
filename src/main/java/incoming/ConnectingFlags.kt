package incoming

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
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
    private const val USER_CLICK_NOTIFICATION = "oplus.intent.action.sharescreen.USER_CLICK_NOTIFICATION"
    private const val INVITER_NUMBER = "inviter_number"
    private const val ROOM_ID = "room_id"
    private const val RESOLUTION = "resolution"
    private const val IN_CALLING_SENDER_APK_VERSION = "in_calling_sender_apk_version"
    private const val IN_CALLING_MEDIA_SUPPORT_CODE = "in_calling_media_support_code"

    @Volatile
    private var inCalling = false

    /** The push took the full-screen receive path: full screen with notifications allowed. */
    fun isFullScreenEnabled(): Boolean =
        StatusBarCompat.isFullScreen2() && NotificationManagerHelper.getInstance().isNotificationEnabled()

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
        val clickIntent = Intent(USER_CLICK_NOTIFICATION).apply {
            setPackage(context.packageName)
            putExtra(INVITER_NUMBER, info.mobile)
            putExtra(ROOM_ID, info.roomId)
            putExtra(RESOLUTION, info.resolution)
            putExtra(IN_CALLING_SENDER_APK_VERSION, info.senderApkVersion)
            putExtra(IN_CALLING_MEDIA_SUPPORT_CODE, info.mediaSupportCode)
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            clickIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        return NotificationManagerHelper.getInstance()
            .createOngoingBannerNotification(title, deviceName, pendingIntent, avatar, !isFullScreen)
    }
}
