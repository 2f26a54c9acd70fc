/*
 * Reads intent and bundle extras without letting a failed read escape, and finds and opens a
 * privacy statement screen. Each extra reader logs any exception and returns the caller's default,
 * "" or null instead. getPrivacyPageAction probes two actions through isActivityActionSupported,
 * and showPrivacyPage launches the first one found inside the bootreg package.
 */
package com.coloros.sharescreen.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable

object IntentUtils {

    @JvmStatic
    fun getBundleBoolean(bundle: Bundle?, key: String, defaultValue: Boolean): Boolean {
        // A null bundle falls through the elvis to defaultValue, and any exception thrown by the
        // read is logged and also yields defaultValue.
        return try {
            bundle?.getBoolean(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            LogUtil.errorWithException("IntentUtils", "getBoolean Exception: ", e)
            defaultValue
        }
    }

    @JvmStatic
    fun getIntExtraSafe(intent: Intent?, key: String, defaultValue: Int): Int {
        return try {
            // Same pattern: a null intent, an absent key or a throwing read all give defaultValue.
            intent?.getIntExtra(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            LogUtil.errorWithException("IntentUtils", "getIntExtra Exception: ", e)
            defaultValue
        }
    }

    /**
     * Returns the first resolvable action, "" when bootreg is absent or neither action resolves,
     * and null on an exception. showPrivacyPage treats "" and null alike.
     */
    @JvmStatic
    fun getPrivacyPageAction(context: Context): String? {
        try {
            // Nothing is probed unless the bootreg package is installed; the first action is
            // checked first, so it wins when both resolve.
            if (ConfigUtil.isPackageInstalled(context, "com.coloros.bootreg")) {
                if (isActivityActionSupported(context, "com.oplus.bootreg.activity.statementpage")) {
                    return "com.oplus.bootreg.activity.statementpage"
                }
                if (isActivityActionSupported(context, "com.coloros.bootreg.activity.statementpage")) {
                    return "com.coloros.bootreg.activity.statementpage"
                }
            }
        } catch (e: Exception) {
            LogUtil.error("IntentUtils", "exception discovered $e")
            return null
        }
        return ""
    }

    @JvmStatic
    fun getStringExtraSafe(intent: Intent?, key: String): String {
        return try {
            // A null intent and an absent key both give "", so callers never receive null.
            intent?.getStringExtra(key) ?: ""
        } catch (e: Exception) {
            LogUtil.errorWithException("IntentUtils", "getStringExtra Exception: ", e)
            ""
        }
    }

    @JvmStatic
    fun isActivityActionSupported(context: Context, action: String): Boolean {
        val packageManager = context.packageManager ?: return false
        val intent = Intent(action)
        // MATCH_DEFAULT_ONLY keeps only activities that declare the default category, which an
        // implicit startActivity can reach. Any package counts, and exceptions from the query are
        // not caught here.
        val flags = PackageManager.MATCH_DEFAULT_ONLY
        val infos = packageManager.queryIntentActivities(intent, flags)
        return infos.size > 0
    }

    @JvmStatic
    fun isActivitySupportedInPackage(context: Context, packageName: String, action: String): Boolean {
        try {
            val packageManager = context.packageManager ?: return false
            val intent = Intent(action)
            // Unlike isActivityActionSupported, the query is limited to packageName, and any
            // exception is logged and answered with false.
            intent.setPackage(packageName)
            val flags = PackageManager.MATCH_DEFAULT_ONLY
            val infos = packageManager.queryIntentActivities(intent, flags)
            return infos.size > 0
        } catch (ex: Exception) {
            LogUtil.error("IntentUtils", "isActivityActionSupport() Exception=$ex")
        }
        return false
    }

    @JvmStatic
    fun showPrivacyPage(activity: Activity) {
        val action = getPrivacyPageAction(activity)
        if (action.isNullOrEmpty()) {
            LogUtil.error("IntentUtils", "No action exist , return")
            return
        }
        try {
            val intent = Intent(action)
            // The action was resolved against all packages, but the launch is pinned to bootreg. A
            // failed start is logged rather than thrown.
            intent.setPackage("com.coloros.bootreg")
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra("statement_intent_flag", 2)
            activity.startActivity(intent)
        } catch (e: Exception) {
            LogUtil.error("IntentUtils", "showPrivacyPage() exception=$e")
        }
    }

    fun <T : Parcelable> getParcelableExtraSafe(intent: Intent?, s: String?): T? {
        return try {
            // T is whatever type the caller expects. A null intent, a null or absent key, or a
            // throwing read all give null.
            intent?.getParcelableExtra(s)
        } catch (e: Exception) {
            LogUtil.error("IntentUtils", "getParcelableExtra Exception: $e")
            null
        }
    }

}
