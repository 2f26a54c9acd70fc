/*
 * Context helpers that sort permissions into granted or denied, launch activities after
 * control-center handling or with errors logged, and build settings intents for this app.
 */
package com.coloros.sharescreen.common.extensions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.LogUtil

/**
 * Keeps the input order, lists a repeated permission once per occurrence and returns an empty list
 * for empty input.
 */
fun Context.getDeniedPermission(allPermission: List<String>): List<String> {
    val deniedPermissions = mutableListOf<String>()
    allPermission.forEach {
        if (checkSelfPermission(it) == PackageManager.PERMISSION_DENIED) {
            deniedPermissions.add(it)
        }
    }
    return deniedPermissions
}

/**
 * Same walk as the denied filter, so together the two lists cover every input permission.
 */
fun Context.getGrantedPermission(allPermission: List<String>): List<String> {
    val grantedPermissions = mutableListOf<String>()
    allPermission.forEach {
        if (checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED) {
            grantedPermissions.add(it)
        }
    }
    return grantedPermissions
}

fun Context.startActivityFromControlCenter(intent: Intent) {
    // The ConfigUtil handling runs before every launch made through this path.
    ConfigUtil.handleAppFromControlCenter(this)
    startActivity(intent)
}

fun Context.startActivitySafely(tag: String, intent: Intent) {
    try {
        startActivity(intent)
    } catch (e: Exception) {
        LogUtil.info(tag, "error: ${e.message}")
    }
}

fun Context.startAppDetailSetting() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
        // CLEAR_TASK with NEW_TASK clears any existing task the settings screen would otherwise
        // join.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        data = Uri.fromParts("package", packageName, null)
    }
    startActivitySafely("startAppDetailSetting", intent)
}

/**
 * Only builds the intent and does not start it, so the caller must launch it. The package comes
 * from BaseApplication.instance, not from this context.
 */
fun Context.startAppOverlaysSettings(): Intent {
    val intent = Intent("oplus.intent.action.settings.MANAGE_APP_OVERLAY_PERMISSION")
    LogUtil.info("startAppOverlaysSettings", "package:${BaseApplication.instance.packageName}")
    intent.data = Uri.parse("package:${BaseApplication.instance.packageName}")
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    return intent
}

/**
 * Same control-center handling as the single-argument overload, but passes the launch options
 * through.
 */
fun Context.startActivityFromControlCenter(intent: Intent, options: Bundle) {
    ConfigUtil.handleAppFromControlCenter(this)
    startActivity(intent, options)
}

fun Context.isPermissionGranted(permission: String): Boolean {
    return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
