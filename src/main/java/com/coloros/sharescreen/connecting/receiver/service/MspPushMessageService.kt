/*
 * Handles the content of each incoming push message, gated first by the privacy statement and then
 * by the overlay permission. If the statement is not agreed and a privacy prompt is already
 * pending, the message is dropped. Without agreement and with no prompt pending, the service marks
 * the prompt as needed and continues. If overlays cannot be drawn while the app is in the
 * background, the service posts an ongoing banner that leads to FloatPermissionActivity and drops
 * the message. Otherwise it resets pushManager and parses and checks the content on a background
 * coroutine. The nested receiver handles the banner's cancel action.
 */
package com.coloros.sharescreen.connecting.receiver.service

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings
import app.account.JsonCallback
import app.power.PowerManagerHelper
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.notification.NotificationManagerHelper
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.connecting.R
import com.coloros.sharescreen.connecting.receiver.view.FloatPermissionActivity
import com.oplus.sharescreen.data.push.service.AbstractPushService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import statement.StatementRepository

class MspPushMessageService : AbstractPushService() {

    /**
     * SupervisorJob keeps a failure in one message's coroutine from cancelling the scope used for
     * later messages.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val privacyPolicy by inject<StatementRepository>(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val pushManager by inject<JsonCallback>(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    private val parser = PushContentParser()

    override fun handleContent(content: String) {
        // This runs before any gating, so every delivered message is counted, including ones
        // dropped below.
        StatisticsManager.trackPushReceiveSuccess()
        if (!privacyPolicy.isAgreed()) {
            if (privacyPolicy.isNeedShowPrivacy()) {
                LogUtil.warning(
                    TAG,
                    "statement not agree, needShowPrivacyPolicy true, return"
                )
                return
            }
            // Example: with no agreement, the first message sets the flag and is still processed.
            // Later messages return above until the statement is agreed.
            privacyPolicy.setNeedShowPrivacy(true)
        }

        val context = BaseApplication.getInstance()
        val isInBackground = context.isInBackground()
        // Both conditions must hold; an app in the foreground without overlay permission still
        // goes on to parse the message.
        if (!Settings.canDrawOverlays(context) && isInBackground) {
            val intent = Intent(context, FloatPermissionActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent for this
            // activity intent. FLAG_IMMUTABLE satisfies the mutability flag that recent Android
            // versions require.
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val cancelIntent = Intent(context, NotificationActionReceiver::class.java).apply {
                action = ACTION_CANCEL
            }
            // This is a broadcast pending intent, so sharing request code 0 with the activity one
            // does not make them collide.
            val cancelPendingIntent = PendingIntent.getBroadcast(
                this,
                0,
                cancelIntent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            with(NotificationManagerHelper.getInstance()) {
                val title = getString(R.string.open_ovelay_permission_title)
                val content = getString(
                    R.string.open_ovelay_permission_content_notice,
                    getString(R.string.share_screen_name)
                )
                val notification = createBannerNotification(
                    title,
                    content,
                    cancelPendingIntent,
                    pendingIntent,
                    null
                )
                notifyOngoing(notification)
            }
            // The message content is discarded here rather than kept for later.
            return
        }
        // reset runs on the calling thread before the parse is launched.
        pushManager.reset()
        scope.launch {
            val applyInfo = parser.convertPushContentInfo(content)
            // A blank instructionId marks the parsed content as unusable, so checkContent is
            // skipped.
            if (applyInfo.instructionId.isBlank()) {
                LogUtil.warning(TAG, "applyInfo blank info")
                return@launch
            }
            parser.checkContent(applyInfo)
        }
    }

    override fun onCreate() {
        // The wake lock is requested with a 20000 ms (20 s) timeout before the base service is
        // created.
        PowerManagerHelper.getInstance().acquirePartial(20000L)
        super.onCreate()
    }

    companion object {
        private const val TAG = "MspPushMessageService"
        private const val ACTION_CANCEL = "action_cancel"
        private const val FLOAT_PERMISSION_NOTIFICATION_ID = 3001
    }

    /**
     * Only ACTION_CANCEL is acted on; any other or null action is ignored.
     */
    class NotificationActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                ACTION_CANCEL -> {
                    NotificationManagerHelper.getInstance()
                        .cancelNotification(FLOAT_PERMISSION_NOTIFICATION_ID)
                }
            }
        }
    }
}
