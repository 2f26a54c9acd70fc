package connecting

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.coloros.sharescreen.common.notification.NotificationManagerHelper
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.connecting.R
import com.oplus.sharescreen.domain.entities.state.connect.InvitationResponseStatus
import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo
import notification.InitiatorNotifications

/**
 * Flags of a session being set up (whether the tile should reopen the connecting screen, whether a
 * session is active) and the banners shown while it connects and runs.
 */
object ConnectingFlags {
    private const val TAG = "ConnectingFlags"
    private const val USER_CLICK_NOTIFICATION = "oplus.intent.action.sharescreen.USER_CLICK_NOTIFICATION"
    private const val INVITER_NUMBER = "inviter_number"
    private const val ROOM_ID = "room_id"
    private const val RESOLUTION = "resolution"

    @Volatile
    private var connectingNeeded = false

    @Volatile
    private var active = false

    fun isConnectingNeeded(): Boolean = connectingNeeded

    fun setConnectingNeeded(value: Boolean) {
        LogUtil.debug(TAG, "setConnectingNeeded() $value")
        connectingNeeded = value
    }

    fun setActive(value: Boolean) {
        LogUtil.debug(TAG, "setActive() $value")
        active = value
        if (!value) {
            connectingNeeded = false
        }
    }

    /** Ongoing banner of a receiver that accepted and is connecting; a tap reopens the session. */
    fun createConnectingNotification(
        context: Context,
        phoneNumber: String,
        roomId: String,
        resolution: String,
        icon: Bitmap?,
        isFullScreen: Boolean
    ): Notification {
        active = true
        return NotificationManagerHelper.getInstance().createOngoingBannerNotification(
            phoneNumber,
            context.getString(R.string.screen_sharing),
            clickIntent(context, phoneNumber, roomId, resolution),
            icon,
            !isFullScreen
        )
    }

    /**
     * A banner's tap: a broadcast to NotificationReceiver with the invitation's number, room and
     * resolution, plus what [more] adds.
     */
    fun clickIntent(
        context: Context,
        phoneNumber: String,
        roomId: String,
        resolution: String,
        more: Intent.() -> Unit = {}
    ): PendingIntent {
        val clickIntent = Intent(USER_CLICK_NOTIFICATION).apply {
            setPackage(context.packageName)
            putExtra(INVITER_NUMBER, phoneNumber)
            putExtra(ROOM_ID, roomId)
            putExtra(RESOLUTION, resolution)
            more()
        }
        return PendingIntent.getBroadcast(
            context,
            0,
            clickIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /** Banner of a running share: the other side controls the screen or only watches it. */
    fun createStatusNotification(
        context: Context,
        waitingExtraInfo: WaitingExtraInfo,
        allowControl: Boolean,
        fromNotify: Boolean = false
    ): Notification {
        val status = if (allowControl) {
            InvitationResponseStatus.CONNECTED_AND_BEING_CONTROLLED
        } else {
            InvitationResponseStatus.CONNECTED_AND_BEING_WATCHED
        }
        return InitiatorNotifications.buildNotification(context, status, waitingExtraInfo, fromNotify)
    }
}
