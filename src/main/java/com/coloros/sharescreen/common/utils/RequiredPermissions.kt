package com.coloros.sharescreen.common.utils

import android.Manifest
import app.compat2.BuildVersion

/**
 * The runtime permissions a share asks for: the microphone, the contacts for the inviter's name
 * and photo (not on launches from the SDK, which bring their own), and notifications from
 * Android 13.
 */
object RequiredPermissions {

    fun getDefaultPermissions(): List<String> =
        listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS) + notificationPermission()

    fun getSdkPermissions(): List<String> = listOf(Manifest.permission.RECORD_AUDIO) + notificationPermission()

    private fun notificationPermission(): List<String> =
        if (BuildVersion.isAndroid13OrLater()) listOf(Manifest.permission.POST_NOTIFICATIONS) else emptyList()
}
