/*
 * Wraps platform and vendor services (package manager, activity manager, display, window, theme
 * and system properties) in one singleton of static-style helpers. Many lookups catch exceptions,
 * log them through LogUtil and return a fallback such as "", 0, -1, null or false instead of
 * throwing. Foreground-activity checks all read the shared, mutable currentActivityStore through
 * getCurrentActivity, and handleAppFromControlCenter passes this app's package and uid into that
 * same store. Whether this app is an updated system app is computed once, on the first
 * isThisAppUpdated call, and then cached. Version-dependent code picks between platform APIs based
 * on BuildVersion checks.
 */
package com.coloros.sharescreen.common.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.OplusActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.hardware.display.DisplayManager
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.Display
import android.view.WindowManager

import androidx.annotation.VisibleForTesting

import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.base.BaseApplication
import com.oplus.splitscreen.OplusSplitScreenManager
import com.oplusx.sysapi.app.ActivityManagerNative
import com.support.appcompat.R.attr

import app.compat2.ActivityManagerCompat
import app.compat2.BuildVersion
import app.compat2.StatusBarCompat
import app.compat2.SystemPropertiesCompat

import theme.ThemeHelper

/**
 * Common Config
 */
object ConfigUtil {
    // 权限授权界面
    @JvmField
    val grantPermissionActivity = ComponentName(
        "com.android.permissioncontroller",
        "com.android.permissioncontroller.permission.ui.GrantPermissionsActivity"
    )
    // 录屏授权界面
    @JvmField
    val mediaProjectionActivity = ComponentName(
        "com.android.systemui",
        "com.android.systemui.media.MediaProjectionPermissionActivity"
    )

    /**
     * Computed only on first access of value, so BaseApplication.app must already be set by then;
     * the result stays fixed for the rest of the process, even if the package changes afterwards.
     */
    private val appUpdatedLazy = lazy {
        isAppUpdated(BaseApplication.app, BaseApplication.app.packageName)
    }

    /**
     * Because this is a public var, assigning a new instance changes what every top-activity
     * helper in this object reads.
     */
    @JvmField
    var currentActivityStore = ActivityManagerCompat()

    @JvmStatic
    fun getCurrentPackageName(): String {
        // Returns "" when the store reports no top component.
        return getCurrentActivity()?.packageName ?: ""
    }

    @JvmStatic
    @SuppressLint("WrongConstant")
    fun collapseStatusBar(context: Context) {
        StatusBarCompat.collapseStatusBar(context)
    }

    @JvmStatic
    fun getThemeAttrColor(context: Context, styleId: Int, attr: Int): Int {
        // Wrapping the caller's context applies styleId without changing the caller's own theme;
        // ThemeHelper must apply to the wrapper before the attribute is resolved from it.
        val contextWrapper = ContextThemeWrapper(context, styleId)
        ThemeHelper.getInstance().applyTheme(contextWrapper)
        return ThemeColorUtil.getThemeColor(contextWrapper, attr, 0)
    }

    @JvmStatic
    fun getAppIcon(context: Context, pkgName: String): Drawable? {
        LogUtil.debugLog("ConfigUtil", "getAppIcon() $pkgName")
        return try {
            // A blank name skips the lookup and returns null; an unknown package also ends as
            // null, after being logged.
            if (!pkgName.isBlank()) {
                context.packageManager.getApplicationIcon(pkgName)
            } else {
                null
            }
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.errorLog("ConfigUtil", "Icon not found ${e.message}")
            null
        }
    }

    @JvmStatic
    fun getAppName(context: Context, packageName: String): String {
        val pm = context.packageManager
        // Any failure gives "", so callers cannot tell a missing package apart from an empty
        // label.
        val appName = try {
            pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
        } catch (e: Exception) {
            LogUtil.errorLog("ConfigUtil", "getAppNameByPackageName exception: $e")
            ""
        }
        return appName
    }

    @JvmStatic
    fun getPackageVersion(context: Context, packageName: String): Long {
        val pm = context.packageManager

        var appInfo: PackageInfo?
        var version = -1L

        try {
            appInfo = pm.getPackageInfo(packageName, 0)
        } catch (throwable: Throwable) {
            LogUtil.errorLog("ConfigUtil", "getPackageVersion() error: $throwable")
            appInfo = null
        }

        if (appInfo != null) {
            // When isLegacyPathSupported is true the long version code is used; otherwise the int
            // versionCode is widened, e.g. 42 becomes 42L.
            version = if (BuildVersion.isLegacyPathSupported()) {
                appInfo.longVersionCode
            } else {
                appInfo.versionCode.toLong()
            }
        }
        return version
    }

    /**
     * 根据包名获取进程pid
     *
     * @return 未找到时返回0
     */
    @JvmStatic
    fun getPidFromPkg(context: Context, packageName: String): Int {
        try {
            // If isFallbackSupported is false, no query runs and 0 is returned.
            if (BuildVersion.isFallbackSupported()) {
                val lists: List<ActivityManager.RunningAppProcessInfo> = if (BuildVersion.isAndroid14OrLaterOplus()) {
                    OplusActivityManager().getRunningAppProcesses()
                } else if (BuildVersion.isAndroid14OrLater()) {
                    ActivityManagerNative.getRunningAppProcesses()
                } else {
                    com.oplus.compat.app.ActivityManagerNative.getRunningAppProcesses(context)
                }
                // Matching is exact string equality on processName, so a process named
                // "pkg:remote" does not match "pkg"; the first match wins.
                for (info in lists) {
                    if (info.processName == packageName) {
                        return info.pid
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.errorLog("ConfigUtil", "getPidFromPkg() e=$e")
        }
        return 0
    }

    /**
     * 根据包名获取应用uid
     *
     * @return 获取失败时返回0
     */
    fun getUidFromPkg(context: Context, packageName: String): Int {
        try {
            // A null package manager or an unknown package both give 0.
            val packageManager = context.packageManager ?: return 0
            val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
            return applicationInfo.uid
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.errorLog("ConfigUtil", "getUidFromPkg() e=$e")
            return 0
        }
    }

    /**
     * 获取显示上下文
     *
     * @param context Context
     * @return 显示上下文
     */
    @JvmStatic
    fun getDisplayContext(context: Context, displayId: Int = Display.DEFAULT_DISPLAY): Context {
        // The original context is kept if getting the display service or creating the display
        // context throws.
        var displayContext: Context = context
        try {
            val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            displayContext = context.createDisplayContext(displayManager.getDisplay(displayId))
        } catch (e: Exception) {
            LogUtil.errorLog("ConfigUtil", "getDisplayContext() e=$e")
        }
        return displayContext
    }

    /**
     * 获取屏幕旋转角度
     *
     * @param context Context
     * @return 屏幕旋转方向
     */
    fun getScreenRotation(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Always reads the default display, whatever display the passed context belongs to; the
        // value is a Surface rotation constant from 0 to 3.
        val rotation = wm.defaultDisplay.rotation
        LogUtil.debugLog("ConfigUtil", "getScreenRotation()=$rotation")
        return rotation
    }

    /**
     * 根据当前旋转屏幕获取屏幕方向
     *
     * @param context Context
     * @return 屏幕方向
     */
    @JvmStatic
    fun getScreenOrientation(context: Context): Int {
        val rotation = getScreenRotation(context)
        var orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // 通过手机旋转角度获取当前手机方向(0,90,180,270)
        when (rotation) {
            // Rotation 1 (90°) maps to landscape and 3 (270°) maps to reverse landscape; 0 and 2,
            // including upside-down 180°, stay portrait.
            1 -> {
                // 手机横屏状态下
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            3 -> {
                // 手机反向横屏状态下
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            }

            else -> {}
        }
        return orientation
    }

    fun getCurrentActivity(): ComponentName? {
        return currentActivityStore.getTopComponent()
    }

    @JvmStatic
    fun getCurrentBasePackageName(isSystemApp: Boolean = true): String {
        // 仅在满足系统条件时获取，否则返回空
        if (isSystemApp && !BuildVersion.isDefaultSupported()) {
            // With the default isSystemApp = true, unsupported builds return "" without querying;
            // passing false skips this check.
            return ""
        }

        var basePackName: String? = null
        try {
            // Only the single most recent task is requested; the API used depends on the version,
            // and null is used when none applies.
            val tasks: List<ActivityManager.RunningTaskInfo>? = if (BuildVersion.isAndroid14OrLaterOplus()) {
                OplusActivityManager().getRunningTasks(1)
            } else if (BuildVersion.isAndroid14OrLater()) {
                ActivityManagerNative.getRunningTasks(1)
            } else if (BuildVersion.isFallbackSupported()) {
                com.oplus.compat.app.ActivityManagerNative.getRunningTasks(1)
            } else {
                null
            }
            if (tasks != null) {
                // An empty task list makes this index throw, and the generic catch below turns
                // that into "".
                val baseActivity: ComponentName? = tasks[0].baseActivity
                basePackName = baseActivity?.packageName
            }
        } catch (e: Exception) {
            LogUtil.errorLog("ConfigUtil", "getCurrentBasePackageName() e=$e")
        }
        return basePackName ?: ""
    }


    fun handleAppFromControlCenter(context: Context?) {
        if (context == null) {
            LogUtil.warnLog("ConfigUtil", "handleAppFromControlCenter context is null")
            return
        }

        // Uses the context's own package name, so the store is given this app's package, never
        // another app's.
        val pkgName = context.packageName
        if (pkgName.isNullOrBlank()) {
            return
        }
        // The uid is 0 when the lookup fails, and that value is still passed to the store.
        val uid = getUidFromPkg(context, pkgName)
        currentActivityStore.handleControlCenterApp(pkgName, uid)
    }

    /**
     * 通过包名判断APP是否安装
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean{
        if (packageName.isBlank()) {
            return false
        }
        return try {
            // A missing package throws NameNotFoundException rather than returning null, and the
            // catch maps that to false.
            context.packageManager.getPackageInfo(packageName, 0) != null
        } catch (e: Exception) {
            LogUtil.errorLog("ConfigUtil", "isPackageInstalled() e=$e")
            false
        }
    }
    /**
     * 当前是否横屏，折叠状态下返回false
     */
    fun isLandscape(context: Context) : Boolean {
        // While folded this is always false, even when the configuration reports landscape.
        return !FoldStateUtil.isFolded() && context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * 是否为已更新过的系统应用
     * @param context Context
     * @param pkgName 包名
     * @return 带有FLAG_UPDATED_SYSTEM_APP标记时返回true
     */
    @JvmStatic
    @VisibleForTesting
    fun isAppUpdated(context: Context, pkgName: String): Boolean {
        var result = false
        try {
            val flags = context.packageManager.getApplicationInfo(pkgName, 0)
            // A bit test on FLAG_UPDATED_SYSTEM_APP; any lookup failure leaves result false.
            if (flags.flags and (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                result = true
            }
        } catch (e: Exception) {
            LogUtil.errorLog("ConfigUtil", "isAppUpdated error: $e")
        }
        return result
    }

    @JvmStatic
    fun isCurrentAppUpdated(): Boolean {
        // Returns the cached lazy value, unlike isAppUpdated, which queries the package manager on
        // every call.
        return isThisAppUpdated()
    }

    @JvmStatic
    fun isMediaProjectionTop(): Boolean {
        // ComponentName equality compares both package and class name.
        return getCurrentActivity() == mediaProjectionActivity
    }

    @JvmStatic
    fun isGrantPermissionTop(): Boolean {
        return getCurrentActivity() == grantPermissionActivity
    }

    /** Brings the activity now on top (getCurrentActivity) back to the front. */
    @JvmStatic
    fun backToTopActivity(context: Context) {
        // Does nothing when no top component is known.
        val component = getCurrentActivity() ?: return
        val intent = android.content.Intent().apply {
            setComponent(component)
            // NEW_TASK lets a non-Activity context start the activity; REORDER_TO_FRONT brings an
            // existing instance forward instead of stacking a new one.
            addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        context.startActivity(intent)
    }

    fun isThisAppUpdated(): Boolean {
        return appUpdatedLazy.value
    }

    @JvmStatic
    fun isInSplitScreenMode(): Boolean {
        try {
            // The class is checked before OplusSplitScreenManager is touched, so a device without
            // it gets false instead of a class-loading error.
            if (ReflectUtils.isClassSupported("com.oplus.splitscreen.OplusSplitScreenManager")) {
                return OplusSplitScreenManager.getInstance().isInSplitScreenMode()
            }
        } catch (e: Exception) {
            LogUtil.errorLog("ConfigUtil", "isScreenResize failed to get dock side: $e")
        }
        return false
    }

    @JvmStatic
    fun isServiceRunning(context: Context, className: String): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE requests every running service the call returns; only the class name
        // is compared, not the package.
        val result = manager.getRunningServices(Integer.MAX_VALUE).any { service ->
            className == service.service.className
        }
        LogUtil.debugLog("ConfigUtil", "isServiceRunning() result=$result")
        return result
    }

    fun isSecureDisabled(): Boolean {
        try {
            // True only when the property is exactly "1"; a missing value, any other value or a
            // read error gives false.
            if (TextUtils.equals(SystemPropertiesCompat.getString("debug.sharescreen.preview.secure.disable"), "1")) {
                return true
            }
        } catch (e: Exception) {
            LogUtil.errorLog("ConfigUtil", "isSecureDisabled() e=$e")
        }
        return false
    }

    @JvmStatic
    fun getAppThemeColor(context: Context): Int {
        // Resolves the container theme color attribute against AppBaseTheme through
        // getThemeAttrColor.
        return ConfigUtil.getThemeAttrColor(
            context,
            R.style.AppBaseTheme,
            attr.couiColorContainerTheme
        )
    }
}
