/*
 * Builds and posts the screen-share initiator's notifications for invitation response statuses.
 * buildNotification looks up the contact photo for the phone number and passes it to
 * buildStatusNotification. That method picks title, message, tap action and cancel behavior by
 * status, then makes an ongoing banner or a plain content-intent notification. sendNotification
 * posts the result, and getStatusStringRes gives the message for some failure statuses.
 */
package notification

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.extensions.trimAll
import com.coloros.sharescreen.common.notification.NotificationManagerHelper
import com.coloros.sharescreen.common.utils.ContactsUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.connecting.R
import com.coloros.sharescreen.connecting.receiver.notification.NotificationReceiver
import com.oplus.sharescreen.domain.entities.state.connect.InvitationResponseStatus
import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo

object InitiatorNotifications {

    /**
     * Failure statuses keep the default failure title, set a message and a tap intent, and
     * auto-cancel only when no activity is resumed. CONNECTING and the two connected statuses are
     * ongoing. Any other status logs a warning and gives a non-ongoing notification with the
     * default title, no message and no tap intent.
     */
    @SuppressLint("StringFormatInvalid")
    fun buildStatusNotification(
        context: Context,
        status: InvitationResponseStatus,
        info: WaitingExtraInfo,
        displayInfo: Bitmap?,
        fromNotify: Boolean
    ): Notification {
        var title: String = context.getString(R.string.screen_share_fail)
        var msg: String? = null
        var contentIntent: PendingIntent? = null
        var autoCancel = false
        var isOngoing = false
        when (status) {
            InvitationResponseStatus.RECEIVER_IS_BUSYING, InvitationResponseStatus.RECEIVER_IS_INCALL -> {
                msg = context.getString(R.string.retry_later_for_busy)
                // Failure branches call createActionIntent without fromNotify, so tapping them
                // opens the waiting activity and never goes to the broadcast receiver.
                contentIntent = createActionIntent(context, status, info)
                autoCancel = !BaseApplication.instance.hasResumedActivity()
            }

            InvitationResponseStatus.RECEIVER_NOT_RESPONSE -> {
                msg = context.getString(R.string.invite_no_response)
                contentIntent = createActionIntent(context, status, info)
                autoCancel = !BaseApplication.instance.hasResumedActivity()
            }

            InvitationResponseStatus.RECEIVER_REFUSED -> {
                msg = context.getString(R.string.refuse_msg)
                contentIntent = createActionIntent(context, status, info)
                autoCancel = !BaseApplication.instance.hasResumedActivity()
            }

            InvitationResponseStatus.RECEIVER_EXECUTE_FAIL -> {
                msg = context.getString(R.string.invite_fail_retry)
                contentIntent = createActionIntent(context, status, info)
                autoCancel = !BaseApplication.instance.hasResumedActivity()
            }

            // These two statuses take their message from getStatusStringRes: the not-in-contacts
            // text or the forbidden text.
            InvitationResponseStatus.RECEIVER_ONLY_CONTACT, InvitationResponseStatus.RECEIVER_DENY_ALL -> {
                msg = context.getString(getStatusStringRes(status))
                contentIntent = createActionIntent(context, status, info)
                autoCancel = !BaseApplication.instance.hasResumedActivity()
            }

            InvitationResponseStatus.RECEIVER_NOT_SUPPORT -> {
                msg = context.getString(R.string.share_type_not_support)
                contentIntent = createActionIntent(context, status, info)
                autoCancel = !BaseApplication.instance.hasResumedActivity()
            }

            InvitationResponseStatus.CONNECTING -> {
                title = context.getString(R.string.wait_accept)
                // Only this branch passes fromNotify on, so a CONNECTING notification built with
                // fromNotify true sends its tap to NotificationReceiver.
                contentIntent = createActionIntent(context, status, info, fromNotify)
                isOngoing = true
            }

            // Connected statuses set no tap intent, so contentIntent stays null; the message
            // embeds the name returned by ContactsUtil.getDisplayName.
            InvitationResponseStatus.CONNECTED_AND_BEING_CONTROLLED -> {
                title = context.getString(R.string.screen_sharing)
                msg = context.getString(
                    R.string.other_control_screen_status_new2,
                    ContactsUtil.getDisplayName(context, info.contactName, info.phoneNumber)
                )
                isOngoing = true
            }

            InvitationResponseStatus.CONNECTED_AND_BEING_WATCHED -> {
                title = context.getString(R.string.screen_sharing)
                msg = context.getString(
                    R.string.other_watch_screen_status_new,
                    ContactsUtil.getDisplayName(context, info.contactName, info.phoneNumber)
                )
                isOngoing = true
            }

            else -> {
                LogUtil.warn(TAG, "do not support this type. status:$status")
            }
        }

        // Only failure branches set autoCancel, so ongoing notifications get false every time; for
        // example, CONNECTING with no activity resumed still gives a banner with autoCancel false.
        return if (isOngoing) {
            NotificationManagerHelper.getInstance().createOngoingBannerNotification(
                title,
                msg,
                contentIntent,
                displayInfo,
                autoCancel
            )
        } else {
            NotificationManagerHelper.getInstance().createContentIntentNotification(
                title,
                msg,
                contentIntent,
                displayInfo,
                autoCancel
            )
        }
    }

    /**
     * fromNotify defaults to false here, so a plain call builds a CONNECTING tap intent that opens
     * the waiting activity.
     */
    fun buildNotification(
        context: Context,
        status: InvitationResponseStatus,
        waitingExtraInfo: WaitingExtraInfo,
        fromNotify: Boolean = false
    ): Notification {
        // If no contact matches the trimmed number, sender is null and a null photo URI is passed
        // to getContactPhoto.
        val number = waitingExtraInfo.phoneNumber.trimAll()
        val sender = ContactsUtil.getContactByNumber(context, number)
        val displayInfo = ContactsUtil.getContactPhoto(context, sender?.photoUri)
        return buildStatusNotification(context, status, waitingExtraInfo, displayInfo, fromNotify)
    }

    /**
     * Both branches use request code 0 with FLAG_CANCEL_CURRENT. Extras do not count when
     * PendingIntents are matched, so a later call of the same kind cancels the earlier one and
     * only the newest status stays live. FLAG_IMMUTABLE stops whoever fires it from changing the
     * intent.
     */
    private fun createActionIntent(
        context: Context,
        status: InvitationResponseStatus,
        info: WaitingExtraInfo,
        fromNotify: Boolean = false
    ): PendingIntent {
        val bundle = Bundle().apply {
            putString("invite_state", status.name)
            putParcelable("waiting_extra_info", info)
            putBoolean("extra_create_from_notify", true)
        }
        return if (fromNotify) {
            val intent = Intent(context, NotificationReceiver::class.java).apply {
                action = "oplus.intent.action.sharescreen.USER_CLICK_NOTIFICATION"
                putExtras(bundle)
            }
            PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            val intent = Intent("sharescreen.intent.action.initiator.WAITING").apply {
                // Limiting the intent to the app's own package keeps this implicit action from
                // resolving to another app's activity.
                setPackage(context.packageName)
                putExtras(bundle)
                // With these flags, a running instance of the target activity is brought forward
                // instead of a second one being stacked, and an instance already on top gets the
                // intent through onNewIntent.
                flags =
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
            PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
    }

    /**
     * Statuses not listed here, such as RECEIVER_EXECUTE_FAIL and the connecting states, fall back
     * to invite_fail_retry.
     */
    fun getStatusStringRes(inviteStatus: InvitationResponseStatus): Int {
        return when (inviteStatus) {
            InvitationResponseStatus.RECEIVER_IS_BUSYING, InvitationResponseStatus.RECEIVER_IS_INCALL -> {
                R.string.retry_later_for_busy
            }

            InvitationResponseStatus.RECEIVER_NOT_RESPONSE -> {
                R.string.invite_no_response
            }

            InvitationResponseStatus.RECEIVER_REFUSED -> {
                R.string.refuse_msg
            }

            InvitationResponseStatus.RECEIVER_ONLY_CONTACT -> {
                R.string.invite_cannot_cause_not_in_contact
            }

            InvitationResponseStatus.RECEIVER_DENY_ALL -> {
                R.string.invite_cannot_cause_other_forbid
            }

            InvitationResponseStatus.RECEIVER_NOT_SUPPORT -> {
                R.string.share_type_not_support
            }

            else -> R.string.invite_fail_retry

        }
    }

    /**
     * fromNotify defaults to true here, and the check comes down to fromNotify plus a resumed
     * activity. So sendNotification(n) with the app in front is dropped with a debug log, while
     * sendNotification(n, false) always posts through notifyOngoing.
     */
    fun sendNotification(notification: Notification, fromNotify: Boolean = true) {
        if (fromNotify && (!fromNotify || BaseApplication.instance.hasResumedActivity())) {
            LogUtil.debug(TAG, "app is foreground, do not send the notification. ${LogUtil.getCallerTrace(3)}")
            return
        }
        NotificationManagerHelper.getInstance().notifyOngoing(notification)
    }

    private const val TAG = "InitiatorNotificationHelper"
}
