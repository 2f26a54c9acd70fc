/*
 * Offers a panel entry that starts or stops sharing a single app's screen, with its label,
 * summary, icon and action all chosen from switchState. isSupported rules out split screen,
 * foldable or tablet devices, unsupported ROM or framework versions, a top app with no name, this
 * app's own package, and the launcher or recents page unless sharing is already on. From CLOSE,
 * performAction refreshes the sharing parameters, starts sharing and records a statistics event.
 * From OPEN, it first flags the stop as click-initiated and then stops sharing. The state changes
 * only from outside, through setSwitchState or applySwitchState.
 */
package com.coloros.sharescreen.floatwindow.panel.entity

import android.content.Context
import android.graphics.drawable.Drawable
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.RomVersionUtil
import com.coloros.sharescreen.common.utils.ShareInAppUtil
import com.coloros.sharescreen.floatwindow.FloatWindowApplication
import com.coloros.sharescreen.floatwindow.R
import com.coloros.sharescreen.floatwindow.panel.MirageWindowController
import com.coloros.sharescreen.floatwindow.panel.PanelEntrance
import com.coloros.sharescreen.floatwindow.panel.SwitchState
import app.connect.ShareController

class ShareInAppEntrance(
    private val ortcInterface: ShareController,
) : PanelEntrance {

    private var listener: PanelEntrance.Callback? = null
    /**
     * Taken once at construction from the application context and used for every string, icon and
     * app-name lookup.
     */
    private var context: Context = FloatWindowApplication.appContext

    companion object {
        private const val TAG = "EntranceShareInApp"

        // 最近任务页的包名，既可能是launcher包名，也可能是"android"
        val launcherPackages = listOf("com.android.launcher", "android")

        // 自身包名，不显示单应用共享入口
        val selfPackages = listOf("com.coloros.sharescreen")
    }


    private var switchState: SwitchState = SwitchState.CLOSE

    override fun getCallback(): PanelEntrance.Callback? = listener
    override fun setCallback(callback: PanelEntrance.Callback?) {
        listener = callback
    }

    /**
     * Checks run in order, and the first one that fails returns false; most log a warning or an
     * error, but the package-list checks return without logging.
     */
    override fun isSupported(): Boolean {
        // 分屏模式下，不能共享单屏
        if (ConfigUtil.isInSplitScreenMode()) {
            LogUtils.warn(TAG, "share-in-app in split mode!")
            return false
        }

        // 折叠屏设备
        if (FoldStateUtil.isFoldDevice() || FoldStateUtil.isTablet()) {
            LogUtils.warn(TAG, "current device not support!")
            return false
        }

        // 验证系统版本和框架是否支持
        if (!RomVersionUtil.isVersionShareSupported() || !ShareInAppUtil.isFrameworkSupported()) {
            LogUtils.warn(TAG, "current version not support!")
            return false
        }

        // 验证当前应用是否支持, 最近任务页 && 未开启单应用共享，则不支持单应用共享
        val currentPackageName = ConfigUtil.getCurrentPackageName()
        val topAppName = ConfigUtil.getAppName(context, currentPackageName)
        LogUtils.debug(TAG, "isSupport() $currentPackageName $topAppName")
        // A blank name rejects the entry before the package lists are consulted.
        if (topAppName.isBlank()) {
            LogUtils.error(TAG, "topAppName is blank!")
            return false
        }
        // For example, current package "android" with ShareInAppUtil.sharing false returns false,
        // while the same package with sharing true passes this check.
        if (launcherPackages.contains(currentPackageName) && !ShareInAppUtil.sharing) {
            return false
        }
        if (selfPackages.contains(currentPackageName)) {
            return false
        }
        return true
    }


    /**
     * CLOSE shows the icon of the current base package, OPEN shows the icon of the app being
     * shared, and DISABLE gives no icon.
     */
    override fun getIcon(): Drawable? {
        return when (getSwitchState()) {
            SwitchState.CLOSE -> ConfigUtil.getAppIcon(context, ConfigUtil.getCurrentBasePackageName())
            SwitchState.OPEN -> ShareInAppUtil.getAppIcon(context)
            SwitchState.DISABLE -> null
        }
    }

    override fun getName(): String {
        // For CLOSE the label uses the current base package's app name; for OPEN it uses the
        // shared app name stored in ShareInAppUtil.params; DISABLE gives an empty string.
        val topPackageName = ConfigUtil.getCurrentBasePackageName()
        val appName = ConfigUtil.getAppName(context, topPackageName)
        return when (getSwitchState()) {
            SwitchState.CLOSE -> context.getString(R.string.start_share_in_one_app1, appName)
            SwitchState.OPEN -> context.getString(R.string.stop_share_in_one_app1, ShareInAppUtil.params.sharedAppName)
            else -> ""
        }
    }

    override fun getSummary(): String {
        return when (getSwitchState()) {
            SwitchState.CLOSE -> context.getString(R.string.tip_only_watch_one_app2)
            SwitchState.OPEN -> context.getString(R.string.tip_back_to_desktop_watch_all)
            else -> ""
        }
    }

    override fun isBusy(): Boolean {
        // Always true, unlike the role-switch entry.
        return true
    }

    override fun performAction() {
        when (getSwitchState()) {
            SwitchState.CLOSE -> {
                LogUtils.debug(TAG, "start share in app")
                // The parameters are refreshed before the toggle, so the statistics call below
                // reads the name and package from the refreshed parameters.
                ShareInAppUtil.refreshParams(context)
                ShareInAppUtil.toggleShareInApp(true, context, ortcInterface.getScreenCapturerName())
                StatisticsManager.statisticsStartShareInApp(
                    ShareInAppUtil.params.sharedAppName,
                    ShareInAppUtil.params.sharedAppPackageName,
                )
            }

            SwitchState.OPEN -> {
                LogUtils.debug(TAG, "stop share in app")
                // The mirage window controller is marked before the toggle is issued, so the flag
                // is already set when stopping begins.
                MirageWindowController.isEndShareInAppByClick = true
                ShareInAppUtil.toggleShareInApp(false, context, ortcInterface.getScreenCapturerName())
            }

            else -> {}
        }
    }

    fun getSwitchState(): SwitchState {
        return switchState
    }

    fun setSwitchState(switchState: SwitchState) {
        // Both setters only store the value; neither calls the listener.
        applySwitchState(switchState)
    }

    fun applySwitchState(state: SwitchState) {
        this.switchState = state
    }
}
