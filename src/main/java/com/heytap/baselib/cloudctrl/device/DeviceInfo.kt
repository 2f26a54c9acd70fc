package com.heytap.baselib.cloudctrl.device

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/** The app and system facts configs are matched on. */
class DeviceInfo(context: Context) {
    val packageName: String = context.packageName

    val versionCode: Int = try {
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo(packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }

    /** The system build's version string. */
    val romVersion: String = Build.VERSION.INCREMENTAL ?: ""
}
