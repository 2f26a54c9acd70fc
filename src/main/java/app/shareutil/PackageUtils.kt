/*
 * Answers yes/no questions about installed packages through the Android PackageManager, and offers
 * one Bundle helper. The two export checks build an Intent for an action limited to one package.
 * They query matching services or activities with MATCH_DEFAULT_ONLY and judge only the first
 * match. Every lookup catches any Exception, logs it through ShareLog.error and returns false, so
 * callers see a failure only as a negative answer. The object keeps no state, so calls may come in
 * any order.
 */
package app.shareutil

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcelable

object PackageUtils {
    @JvmStatic
    fun isServiceActionExported(
        context: Context, action: String, pkgName: String
    ): Boolean =
        try {
            val pm = context.packageManager
            val intent = Intent(action)
            intent.setPackage(pkgName)
            val flags = PackageManager.MATCH_DEFAULT_ONLY
            val resolveInfo = pm.queryIntentServices(intent, flags)
            if (resolveInfo.isNotEmpty()) {
                // Only the first resolved service decides; a disabled or unexported first match
                // gives false even if a later match would pass.
                resolveInfo[0].serviceInfo.enabled && resolveInfo[0].serviceInfo.exported
            } else {
                false
            }
        } catch (e: Exception) {
            ShareLog.error("PackageUtils", "isServiceActionExported() Exception=$e")
            false
        }

    @JvmStatic
    fun isActivityActionExported(
        context: Context, action: String, pkgName: String, checkExport: Boolean = true
    ): Boolean {
        ShareLog.info("PackageUtils", "isActivityActionExported() $action, $pkgName")
        return try {
            val pm = context.packageManager
            val intent = Intent(action)
            intent.setPackage(pkgName)
            val flags = PackageManager.MATCH_DEFAULT_ONLY
            val resolveInfo = pm.queryIntentActivities(intent, flags)
            ShareLog.info("PackageUtils", "isActivityActionExported() resolveInfo=$resolveInfo")
            if (resolveInfo.isNotEmpty()) {
                // With checkExport false, an enabled but unexported first match still gives true.
                if (checkExport) {
                    resolveInfo[0].activityInfo.enabled && resolveInfo[0].activityInfo.exported
                } else {
                    resolveInfo[0].activityInfo.enabled
                }
            } else {
                false
            }
        } catch (e: Exception) {
            ShareLog.error("PackageUtils", "isActivityActionExported() Exception=$e")
            false
        }
    }

    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean =
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and the catch
            // turns that into false.
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            packageInfo != null
        } catch (e: Exception) {
            ShareLog.error("PackageUtils", "isPackageInstalled() Exception=$e")
            false
        }

    @JvmStatic
    fun isSupported(): Boolean {
        return true
    }

    fun <T> getParcelableOrNew(bundle: Bundle, extraKey: String, clazz: Class<T>): T {
        // return parcelable or new empty one
        var ret: T? = bundle.getParcelable<Parcelable>(extraKey) as T?
        if (ret == null) {
            // Needs a public no-argument constructor; otherwise newInstance throws, and the
            // exception reaches the caller.
            ret = clazz.newInstance()
        }
        return ret!!
    }
}
