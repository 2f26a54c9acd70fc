/*
 * Sets app-op modes for this app's own package, and picks the native AppOps wrapper by platform
 * version. Both force methods do nothing when isAndroid14OrLaterOplus is true. Both catch any
 * exception and log it as a warning, so callers never see a failure. getStoragePermission picks
 * the image-read permission for the platform level. The rationale flag is kept in PreferenceKeys.
 */
package com.coloros.sharescreen.common.utils

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.os.Binder
import com.oplusx.sysapi.app.AppOpsManagerNative
import app.compat2.BuildVersion
import kotlin.jvm.JvmStatic
import com.oplus.compat.app.AppOpsManagerNative as OplusAppOpsManagerNative

object PermissionUtil {

    /**
     * allow project media permission
     */
    @JvmStatic
    fun forceAllowProjectMedia(context: Context, allow: Boolean) {
        try {
            // Runs only on Android 14 or later and only when the Oplus check is false; every other
            // build makes no call.
            if (!BuildVersion.isAndroid14OrLaterOplus()) {
                if (BuildVersion.isAndroid14OrLater()) {
                    LogUtils.debug(TAG, "forceAllowProjectMedia() $allow")
                    // With allow false the op goes back to MODE_DEFAULT, the platform's default
                    // policy, rather than to an explicit deny.
                    AppOpsManagerNative.setMode(
                        46, Binder.getCallingUid(), context.packageName,
                        if (allow) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_DEFAULT
                    )
                }
            }
        } catch (e: Exception) {
            LogUtils.warn(TAG, "forceAllowProjectMedia() exception=$e")
        }
    }

    private const val TAG = "PermissionUtil"

    /**
     * allow show window permission
     */
    fun forceAllowAlertWindow(context: Context) {
        try {
            if (!BuildVersion.isAndroid14OrLaterOplus()) {
                if (BuildVersion.isAndroid14OrLater()) {
                    AppOpsManagerNative.setMode(
                        24, Binder.getCallingUid(), context.packageName,
                        AppOpsManager.MODE_ALLOWED
                    )
                } else if (BuildVersion.isCompatSupported()) {
                    OplusAppOpsManagerNative.setMode(
                        context.applicationContext, 24, Binder.getCallingUid(),
                        context.packageName, AppOpsManager.MODE_ALLOWED
                    )
                }
            }
        } catch (e: Exception) {
            LogUtils.warn(TAG, "forceAllowAlertWindowOps() exception:$e")
        }
    }

    /**
     * The permission that reads the wallpaper and images: per media type from Android 13.
     */
    fun getStoragePermission(): String = if (BuildVersion.isAndroid13OrLater()) {
        Manifest.permission.READ_MEDIA_IMAGES
    } else {
        Manifest.permission.READ_EXTERNAL_STORAGE
    }

    /**
     * Reads the stored flag; setRationalNotification writes the same PreferenceKeys property.
     */
    fun isRationalNotification(): Boolean = PreferenceKeys.rationalNotificationPref

    fun setRationalNotification(shown: Boolean) {
        PreferenceKeys.rationalNotificationPref = shown
    }
}
