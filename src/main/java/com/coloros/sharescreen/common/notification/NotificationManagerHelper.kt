/*
 * Singleton wrapper around the system NotificationManager that builds and posts this app's
 * notifications. Creating the instance registers two channels: a high-importance banner channel
 * that asks to bypass Do Not Disturb, and a default-importance channel with no sound. Each create
 * method fills a Notification.Builder on one of these channels and passes it through
 * buildNotification. notifyBanner and notifyOngoing then post the result under one fixed ID each,
 * so a newer post replaces the older one with the same ID. The remaining helpers cancel by ID,
 * open the notification settings screen and report whether notifications are enabled.
 */
package com.coloros.sharescreen.common.notification

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.Settings
import android.service.notification.StatusBarNotification
import androidx.annotation.VisibleForTesting
import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.permission.PermissionChecker
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.PreferenceKeys
import app.compat2.BuildVersion

/**
 * 通知管理类
 */
class NotificationManagerHelper private constructor() {
    /**
     * The service lookup is deferred until first use, but createChannels in init uses it during
     * construction, so it resolves as soon as the singleton is built.
     */
    private val notificationManagerLazy: Lazy<NotificationManager> = lazy { BaseApplication.getInstance().getSystemService(
        Context.NOTIFICATION_SERVICE) as NotificationManager}

    init {
        //初始化通知渠道
        createChannels()
    }

    companion object {
        private const val TAG = "NotificationManager"
        private const val BANNER_ON_CHANNEL_ID = "share_screen_banner_on_channel"
        private const val BANNER_OFF_CHANNEL_ID = "share_screen_banner_off_channel"
        /**
         * Fixed IDs: every notify call with the same ID replaces the notification already shown
         * under it.
         */
        private const val DEFAULT_BANNER_NOTIFY_ID = 3000
        private const val DEFAULT_ONGOING_NOTIFY_ID = 3001
        private const val PREF_KEY_FRAGMENT_ARGS = ":settings:fragment_args_key"
        private const val PREF_KEY_FRAGMENT_SHOW_EXTRA_ARGS = ":settings:show_fragment_args"

        /**
         * Reading SingletonHolder here builds the helper when the companion is initialised, which
         * also creates the channels.
         */
        private var instance = SingletonHolder.getInstance()

        fun getInstance(): NotificationManagerHelper = instance
    }

    private object SingletonHolder {
        private val instance = NotificationManagerHelper()

        fun getInstance(): NotificationManagerHelper {
            return instance
        }
    }

    /**
     * Adds two actions in this order: one labelled from ignore_text fires contentIntent, and one
     * labelled from jump_to_open fires jumpIntent. The body itself gets no content intent. Icon 0
     * gives the actions no icon.
     */
    fun createBannerNotification(title: CharSequence?,
                                 content: CharSequence?,
                                 contentIntent: PendingIntent?,
                                 jumpIntent: PendingIntent?,
                                 largeIcon: Bitmap?,
                                 channelOn: Boolean = true): Notification {
        return buildNotification(Notification.Builder(BaseApplication.getInstance(),
            if (channelOn) BANNER_ON_CHANNEL_ID else BANNER_OFF_CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(R.drawable.ic_launcher_share_screen)
            .setStyle(Notification.BigTextStyle().bigText(content))
            .setLargeIcon(largeIcon)
            .addAction(Notification.Action(0,
                BaseApplication.getInstance().getString(R.string.ignore_text), contentIntent))
            .addAction(Notification.Action(0,
                BaseApplication.getInstance().getString(R.string.jump_to_open), jumpIntent))
            .setShowWhen(true)
            .setAutoCancel(true))
    }

    /**
     * Always uses the silent channel; setOngoing stops the user swiping it away, and it has no
     * text, content intent or auto-cancel.
     */
    fun createOngoingNotification(contentTitle: CharSequence): Notification {
        return buildNotification(Notification.Builder(
            BaseApplication.getInstance(),
            BANNER_OFF_CHANNEL_ID,
        )
            .setContentTitle(contentTitle)
            .setSmallIcon(R.drawable.ic_launcher_share_screen)
            .setOngoing(true)
            .setShowWhen(true))
    }

    /**
     * Like the banner but with no action buttons: tapping the body fires contentIntent, and
     * auto-cancel then dismisses the notification.
     */
    fun createContentIntentNotification(title: CharSequence?,
                                      content: CharSequence?,
                                      contentIntent: PendingIntent?,
                                      largeIcon: Bitmap?,
                                      channelOn: Boolean): Notification {
        return buildNotification(Notification.Builder(BaseApplication.getInstance(),
            if (channelOn) BANNER_ON_CHANNEL_ID else BANNER_OFF_CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(R.drawable.ic_launcher_share_screen)
            .setLargeIcon(largeIcon)
            .setStyle(Notification.BigTextStyle().bigText(content))
            .setContentIntent(contentIntent)
            .setShowWhen(true)
            .setAutoCancel(true))
    }

    /**
     * Same content as createContentIntentNotification but ongoing and without auto-cancel, so it
     * stays until it is cancelled in code.
     */
    fun createOngoingBannerNotification(title: CharSequence?,
                             content: CharSequence?,
                             contentIntent: PendingIntent?,
                             largeIcon: Bitmap?,
                             channelOn: Boolean): Notification {
        return buildNotification(Notification.Builder(BaseApplication.getInstance(),
            if (channelOn) BANNER_ON_CHANNEL_ID else BANNER_OFF_CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(R.drawable.ic_launcher_share_screen)
            .setLargeIcon(largeIcon)
            .setStyle(Notification.BigTextStyle().bigText(content))
            .setOngoing(true)
            .setContentIntent(contentIntent)
            .setShowWhen(true))
    }

    fun cancelNotification(id: Int) {
        // activeNotifications lists this app's posted notifications. Matching is by ID only, and
        // each match is cancelled with its own tag, so tagged posts are removed too; with no
        // match, nothing happens.
        val sbns: Array<StatusBarNotification> = getNotificationManager().activeNotifications
        for (statusBarNotification in sbns) {
            if (statusBarNotification.id == id) {
                //如果符合条件，则取消该通知表示的notification
                getNotificationManager().cancel(statusBarNotification.tag,
                    statusBarNotification.id)
            }
        }
    }

    /**
     * Once a channel exists, calling this again does not change its sound, vibration or Do Not
     * Disturb settings, so edits here reach only fresh channels.
     */
    fun createChannels() {
        val application = BaseApplication.getInstance()
        // 创建横幅通知
        val bannerOnNotificationChannel = NotificationChannel(BANNER_ON_CHANNEL_ID,
            application.getString(R.string.channel_receive_invite), NotificationManager.IMPORTANCE_HIGH)
        // VISIBILITY_PRIVATE shows the notification on the lock screen with its content hidden.
        bannerOnNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE)
        bannerOnNotificationChannel.setBypassDnd(true)
        bannerOnNotificationChannel.enableVibration(true)
        getNotificationManager().createNotificationChannel(bannerOnNotificationChannel)
        // 创建常驻静默通知
        val bannerOffNotificationChannel = NotificationChannel(BANNER_OFF_CHANNEL_ID,
            application.getString(R.string.channel_on_inviting), NotificationManager.IMPORTANCE_DEFAULT)
        // A null sound makes this channel silent while vibration stays on.
        bannerOffNotificationChannel.setSound(null, null)
        bannerOffNotificationChannel.enableVibration(true)
        getNotificationManager().createNotificationChannel(bannerOffNotificationChannel)
    }

    /**
     * 打开应用通知设置界面
     */
    fun openNotificationSettings(context: Context, packageName: String, channelId: Int, channel: NotificationChannel? = null) {
        // If the settings activity cannot be started, the catch falls back to the permission
        // detail screen for POST_NOTIFICATIONS.
        try {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
            // With a channel, its string id overwrites the integer EXTRA_CHANNEL_ID set above and
            // is also passed under the fragment argument keys, both inside a Bundle and directly
            // on the intent.
            if (channel !== null) {
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel.id)
                val fragmentArgs = Bundle()
                fragmentArgs.putString(PREF_KEY_FRAGMENT_ARGS, channel.id)
                intent.putExtra(PREF_KEY_FRAGMENT_SHOW_EXTRA_ARGS, fragmentArgs)
                intent.putExtra(PREF_KEY_FRAGMENT_ARGS, channel.id)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            LogUtil.error(TAG, "startAppNotificationSettings error: $e")
            PermissionChecker.startPermissionDetail(context, arrayListOf(Manifest.permission.POST_NOTIFICATIONS))
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun buildNotification(notificationBuilder: Notification.Builder): Notification {
        return notificationBuilder.build()
    }

    fun getNotificationManager(): NotificationManager {
        return notificationManagerLazy.value
    }

    fun isNotificationEnabled(): Boolean {
        return getNotificationManager().areNotificationsEnabled()
    }

    // 通知权限是否需要单独请求
    fun needsNotificationPermission(): Boolean {
        // Returns false on Android 13 or later, when the rationale preference is enabled, or when
        // notifications are already enabled; it returns true only otherwise.
        if (BuildVersion.isAndroid13OrLater()) return false
        if (PreferenceKeys.isRationalEnabled()) return false
        // 若其他情况用户已经开启通知权限
        if (isNotificationEnabled()) return false
        return true
    }

    fun notifyBanner(notification: Notification) {
        // Posts under the fixed banner ID with no tag, so cancelNotification(3000) removes it.
        getNotificationManager().notify(DEFAULT_BANNER_NOTIFY_ID, notification)
    }

    fun notifyOngoing(notification: Notification) {
        getNotificationManager().notify(DEFAULT_ONGOING_NOTIFY_ID, notification)
    }
}
