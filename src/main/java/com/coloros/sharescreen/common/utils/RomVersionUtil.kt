package com.coloros.sharescreen.common.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import app.compat2.SystemPropertiesCompat

/**
 * The system (ROM) version on top of Android, and what it supports.
 */
object RomVersionUtil {

    // The OS version code the system publishes; absent (0) on systems without it.
    private const val PROP_OS_VERSION_CODE = "ro.build.version.os_code"

    // The first OS version code whose framework shares a single app's window.
    private const val SHARE_IN_APP_MIN_OS_VERSION_CODE = 22

    fun getOsVersionCode(): Int = SystemPropertiesCompat.getString(PROP_OS_VERSION_CODE).toIntOrNull() ?: 0

    fun isVersionShareSupported(): Boolean = getOsVersionCode() >= SHARE_IN_APP_MIN_OS_VERSION_CODE

    /**
     * The name the user gave the device, else its model.
     */
    fun getDeviceName(context: Context): String =
        Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
            ?.takeIf { it.isNotBlank() } ?: Build.MODEL
}
