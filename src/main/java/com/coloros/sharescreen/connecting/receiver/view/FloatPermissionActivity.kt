package com.coloros.sharescreen.connecting.receiver.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.coloros.sharescreen.common.notification.NotificationManagerHelper
import com.coloros.sharescreen.common.utils.LogUtil

/**
 * Opened from the push banner that asks for the overlay permission: removes the banner and opens
 * the system page where the user grants this app the permission to draw over other apps.
 */
class FloatPermissionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotificationManagerHelper.getInstance().cancelNotification(FLOAT_PERMISSION_NOTIFICATION_ID)
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtil.warn(TAG, "onCreate() no overlay permission page", e)
        }
        finish()
    }

    companion object {
        private const val TAG = "FloatPermissionActivity"
        private const val FLOAT_PERMISSION_NOTIFICATION_ID = 3001
    }
}
