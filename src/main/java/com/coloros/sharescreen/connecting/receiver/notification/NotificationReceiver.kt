/*
 * Decides which screen to bring forward when the user clicks a share-screen notification, using
 * the injected callState and the current top activity. The broadcast is dropped unless its action
 * matches. Otherwise, if permission is granted and a permission screen is on top, the receiver
 * returns to the top activity. If a share is launched, it either returns to the top activity or
 * reopens the waiting screen with the broadcast's extras. In every other case it starts the
 * in-calling screen with a bundle copied from the broadcast.
 */
package com.coloros.sharescreen.connecting.receiver.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.coloros.sharescreen.common.extensions.startActivitySafely
import com.coloros.sharescreen.common.permission.PermissionChecker
import com.coloros.sharescreen.common.utils.AudioStateUtil
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.IntentUtils
import com.coloros.sharescreen.common.utils.LogUtil
import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import share.ShareLaunchData

class NotificationReceiver : BroadcastReceiver(), KoinComponent {
    private val callState: ShareLaunchData by inject()

    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtil.debug(TAG, "context=$context, action=${intent?.action}")
        // A null context or intent, or any other action, ends the call with only a warning logged.
        if (context == null || intent == null || intent.action != USER_CLICK_NOTIFICATION) {
            LogUtil.warning(TAG, "action wrong!")
            return
        }
        // These values are used only for logging; the when below queries PermissionChecker and
        // callState again, so the branch taken reflects their state at that moment.
        val info: String = ConfigUtil.getCurrentActivity().toString()
        val isGranted = PermissionChecker.isGranted()
        val isLaunched = callState.isLaunched
        LogUtil.debug(TAG, "info: $info, $isGranted, $isLaunched, ${intent.extras}")
        when {
            // The first matching branch wins, so this check runs before isLaunched and returns to
            // the top activity even when a share is already launched.
            PermissionChecker.isGranted() && ConfigUtil.isGrantPermissionTop() -> ConfigUtil.backToTopActivity(context)
            callState.isLaunched -> {
                if (ConfigUtil.isMediaProjectionTop()) {
                    ConfigUtil.backToTopActivity(context)
                } else {
                    val extras = intent.extras
                    @Suppress("DEPRECATION")
                    val waitingExtraInfo: WaitingExtraInfo? = extras?.getParcelable(WAITING_EXTRA_INFO)
                    // If the extras carry no WaitingExtraInfo under WAITING_EXTRA_INFO, the click
                    // has no effect in this branch.
                    if (waitingExtraInfo != null) {
                        Intent(ACTION_WAITING).apply {
                            setPackage(context.packageName)
                            // All received extras are forwarded, not just the waiting info.
                            putExtras(extras)
                            // NEW_TASK is needed because a receiver's context is not an activity;
                            // CLEAR_TOP with SINGLE_TOP reuses an existing waiting screen instead
                            // of stacking a new one.
                            addFlags(
                                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                            )
                        }.also {
                            context.startActivitySafely(TAG, it)
                        }
                    }
                }
            }
            else -> {
                // This branch is reached only when no share is launched and the permission-on-top
                // case did not apply.
                val startIntent = Intent(ACTION_IN_CALLING).apply {
                    val bundle = Bundle().apply {
                        putString(INVITER_NUMBER, IntentUtils.getStringExtraSafe(intent, INVITER_NUMBER))
                        putString(ROOM_ID, IntentUtils.getStringExtraSafe(intent, ROOM_ID))
                        putString(RESOLUTION, IntentUtils.getStringExtraSafe(intent, RESOLUTION))
                        // When the extras are missing, the defaults are -1 for the sender version
                        // and 1 for the media support code.
                        putInt(IN_CALLING_SENDER_APK_VERSION, IntentUtils.getIntExtraSafe(intent, IN_CALLING_SENDER_APK_VERSION, -1))
                        putInt(IN_CALLING_MEDIA_SUPPORT_CODE, IntentUtils.getIntExtraSafe(intent, IN_CALLING_MEDIA_SUPPORT_CODE, 1))
                        putBoolean(IN_CALLING_FROM_NOTIFICATION, true)
                        // The keyguard flag is only ever put as true; when the check fails the key
                        // is absent rather than false.
                        if (AudioStateUtil.isReceiveWhenKeyguardLocked(context)) {
                            putBoolean(RECEIVE_WHEN_KEYGUARD_LOCKED, true)
                        }
                    }
                    putExtras(bundle)
                    // setFlags replaces any flags already on the intent instead of adding to them.
                    setFlags(
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                    setPackage(context.packageName)
                }
                // Unlike the waiting branch, this branch uses the plain startActivity call.
                context.startActivity(startIntent)
            }
        }
    }

    companion object {
        private const val TAG = "NotificationReceiver"
        private const val USER_CLICK_NOTIFICATION = "oplus.intent.action.sharescreen.USER_CLICK_NOTIFICATION"
        private const val ACTION_WAITING = "sharescreen.intent.action.initiator.WAITING"
        private const val ACTION_IN_CALLING = "sharescreen.intent.action.IN_CALLING"
        private const val WAITING_EXTRA_INFO = "waiting_extra_info"
        private const val INVITER_NUMBER = "inviter_number"
        private const val ROOM_ID = "room_id"
        private const val RESOLUTION = "resolution"
        private const val IN_CALLING_SENDER_APK_VERSION = "in_calling_sender_apk_version"
        private const val IN_CALLING_MEDIA_SUPPORT_CODE = "in_calling_media_support_code"
        private const val IN_CALLING_FROM_NOTIFICATION = "in_calling_from_notification"
        private const val RECEIVE_WHEN_KEYGUARD_LOCKED = "receive_when_keyguard_locked"
    }
}
