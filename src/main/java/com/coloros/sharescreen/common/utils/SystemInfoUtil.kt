/*
 * Reads facts about the device and installed packages for the rest of the app. Package lookups go
 * through the PackageManager and fall back to false, -1 or an empty string when the lookup fails.
 * Two values, OS version and region, are found by index: the PropIndex ordinal picks a property
 * name from each of two resource-loaded lists. The second list is read only when the first name
 * gives an empty value. The other getters read Build fields, Locale or single named properties
 * directly.
 */
package com.coloros.sharescreen.common.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.base.BaseApplication
import app.compat2.SystemPropertiesCompat
import java.util.Locale

object SystemInfoUtil {

    private const val TAG = "SystemInfoUtil"

    /**
     * These are the first-choice property names for getProp, in the same order as PropIndex.
     */
    private var oplusProps: Array<String>? = null

    /**
     * These are fallback names that must sit at the same index as their counterpart in oplusProps.
     */
    private var oldProps: Array<String>? = null

    /**
     * If loading fails, either array may stay null, and getProp then returns "" for every index.
     */
    init {
        // This runs once, the first time the object is used. If only the second load fails,
        // oplusProps is filled but oldProps stays null, and getProp still rejects every index.
        try {
            oplusProps = BaseApplication.getInstance().resources.getStringArray(R.array.prop_list_oplus)
            oldProps = BaseApplication.getInstance().resources.getStringArray(R.array.prop_list_old)
        } catch (exception: Exception) {
            LogUtil.error(TAG, "init error: $exception")
        }
    }

    @JvmStatic
    fun isShareApp(context: Context, packageName: String): Boolean {
        val pm = context.packageManager
        try {
            val pi = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            // A package with no metadata bundle, or with no share_app key, counts as not a share
            // app.
            return pi.metaData?.getBoolean("share_app") ?: false
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.error(TAG, "getVersionName error: ${e.message}")
        } catch (e: ClassCastException) {
            LogUtil.error(TAG, "ClassCastException error: ${e.message}")
        }
        return false
    }

    fun getModel(): String {
        // Build.MODEL is a platform field, so it is checked for null as well as blank; both cases
        // give "".
        if (Build.MODEL.isNullOrBlank()) {
            return ""
        }
        return Build.MODEL
    }

    fun getPackageVersionCode(context: Context, packageName: String): Int {
        val pm = context.packageManager
        try {
            // Any exception here, including a missing package, gives -1. versionCode is the
            // int-only form of the version.
            val pi = pm.getPackageInfo(packageName, 0)
            pi?.let {
                return pi.versionCode
            }
        } catch (e: Exception) {
            LogUtil.error(TAG, "getPackageVersion error: $e")
        }
        return -1
    }

    fun getPackageVersionName(context: Context, packageName: String): String {
        val pm = context.packageManager
        try {
            // Only NameNotFoundException is caught here, unlike getPackageVersionCode; a null
            // versionName becomes "".
            val pi = pm.getPackageInfo(packageName, 0)
            pi?.let {
                return pi.versionName ?: ""
            }
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.error(TAG, "getVersionName error: ${e.message}")
        }
        return ""
    }

    /**
     * get the system property at the given index, falling back to the old property list when empty
     */
    private fun getProp(props: Int): String {
        // The index must fit both lists. For example, if oplusProps has 3 names and oldProps has
        // 2, index 2 is rejected even though oplusProps has it.
        if (!isIndexValid(oplusProps, props) || !isIndexValid(oldProps, props)) {
            LogUtil.warn(TAG, "getProp() index error.")
            return ""
        }
        var propValue = ""
        val prop = SystemPropertiesCompat.getInstance()
        try {
            // An empty result from the first name causes a second read using the old name at the
            // same index. If either read throws, the value read before the throw is returned.
            propValue = prop.getString(oplusProps?.get(props) ?: "")
            if (TextUtils.isEmpty(propValue)) {
                propValue = prop.getString(oldProps?.get(props) ?: "")
            }
        } catch (exception: Exception) {
            LogUtil.error(TAG, "getProp() error: $exception")
        }
        LogUtil.debug(TAG, "getProp() $props $propValue")
        return propValue
    }

    fun getDisplayId(): String {
        val prop = SystemPropertiesCompat.getInstance()
        var displayId = prop.getString("sys.build.display.id")
        // An empty property falls back to Build.DISPLAY.
        if (TextUtils.isEmpty(displayId)) {
            displayId = Build.DISPLAY
        }
        return displayId
    }

    private fun isIndexValid(arr: Array<String>?, index: Int): Boolean {
        // A null array rejects every index; otherwise only 0 through size - 1 are accepted.
        return arr != null && arr.isNotEmpty() && index >= 0 && index < arr.size
    }

    /**
     * get android version
     */
    fun getReleaseVersion(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * get os version
     */
    fun getOsVersion(): String {
        // This uses the enum ordinal, so the order of PropIndex must match the order of names in
        // both resource arrays.
        return getProp(PropIndex.OS_VERSION.ordinal)
    }

    fun getOtaVersion(): String {
        // This is read directly, with no fallback and no index check.
        return SystemPropertiesCompat.getInstance().getString("ro.build.version.ota")
    }

    fun getLanguage(): String {
        return Locale.getDefault().language
    }

    fun getRegion(): String {
        return getProp(PropIndex.REGION.ordinal)
    }
}
