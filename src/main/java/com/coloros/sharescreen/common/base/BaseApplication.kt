/*
 * Tracks the app's activities and device configuration for the whole process, and passes events on
 * to module configs. In the main process, onCreate loads each class in moduleClassNames by
 * reflection into applicationConfigs, attaches them, and registers lifecycleCallbacks. Other
 * processes get none of this, so their counters stay at zero and the config loops do nothing. The
 * callbacks keep the started and resumed counts and the activity lists, and the first start or
 * last stop calls dispatchAppStateChange. onConfigurationChanged compares each tracked
 * configuration value with the last one seen and calls a different IApplicationConfig method for
 * each value that changed.
 */
package com.coloros.sharescreen.common.base

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import app.compat2.BuildVersion
import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.extensions.isActivityRunning
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.GlobalFlag
import com.coloros.sharescreen.common.utils.LogUtil
import com.oplus.compat.utils.util.AdapterHelper
import compat.CompatInitializer

private const val TAG = "BaseApplication"

/**
 * desc   : Application base class
 */
abstract class BaseApplication : Application() {

    companion object {

        /**
         * Set in onCreate before anything else reads it; every accessor below throws
         * UninitializedPropertyAccessException if called before that.
         */
        lateinit var appContext: BaseApplication
            private set

        // The call forms the callers use, all reading the one instance set in onCreate.
        val instance get() = appContext
        val app get() = appContext
        @JvmName("instanceOf") fun getInstance() = appContext
        @JvmName("appContextOf") fun getAppContext() = appContext
        fun get() = appContext
        fun getContext() = appContext
        fun instance() = appContext
        fun app() = appContext

    }

    /**
     * Not clamped, unlike startedActivityCount; hasResumedActivity reads it.
     */
    private var resumedActivityCount: Int = 0

    /**
     * Counts activities that are started and not yet stopped; onActivityStopped keeps it at zero
     * or above, and its moves to 1 and to 0 drive the app-state dispatch.
     */
    private var startedActivityCount = 0

    /**
     * The last* fields hold the configuration seen most recently, seeded in onCreate, so
     * onConfigurationChanged reacts only to real changes.
     */
    private var lastScreenHeightDp: Int = 0

    private var lastScreenWidthDp: Int = 0

    private var lastNightMode: Int = 0

    private var lastOrientation: Int = 0

    private var lastDensityDpi: Int = 0

    private var lastConfigValue: Int = 0

    // Module configs, instantiated by reflection in the main process
    private val moduleClassNames = listOf(
        "com.coloros.sharescreen.connecting.ConnectingApplication",
        "com.coloros.sharescreen.floatwindow.FloatWindowApplication",
        "com.coloros.sharescreen.statemanager.StateManagerApplicationConfig",
        "com.coloros.sharescreen.sharing.SharingApplication"
    )

    /**
     * Filled only in the main process; empty elsewhere.
     */
    private var applicationConfigs: MutableList<IApplicationConfig> = ArrayList()

    /**
     * Ordered by start time, so the last element is the most recently started activity that has
     * not stopped.
     */
    private var startedActivities: MutableList<Activity> = ArrayList()

    /**
     * Holds each activity from create to destroy, whether visible or not.
     */
    private var createdActivities = ArrayList<Activity>()

    open fun onActivityPausedHook(activity: Activity) {

    }

    open fun onActivityResumedHook(activity: Activity) {

    }

    private val lifecycleCallbacks = object : ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            resumedActivityCount--
            onActivityPausedHook(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            resumedActivityCount++
            onActivityResumedHook(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            startedActivityCount++

            startedActivities.add(activity)
            // Runs after the increment, so the handler sees a count of 1 for the first visible
            // activity.
            handleActivityStarted(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            // Clamped at zero so a stop without a matching start, for example after resetAppState
            // dropped the count from 2 to 0, cannot push it to -1 and skip the next 0-to-1
            // dispatch.
            startedActivityCount--

            if (startedActivityCount < 0) {
                startedActivityCount = 0
            }

            startedActivities.remove(activity)
            handleActivityStopped(activity)
        }

        override fun onActivityCreated(activity : Activity, savedInstanceState: Bundle?) {
            addCreatedActivity(activity)
        }

        override fun onActivityDestroyed(activity : Activity) {
            removeCreatedActivity(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }
    }

    open fun handleActivityStarted(activity: Activity) {
        // Example: with one activity visible, starting a second gives a count of 2 and no
        // dispatch; only the move from 0 to 1 reports entering and records a launch.
        if (startedActivityCount == 1) {
            dispatchAppStateChange(true)
            StatisticsManager.trackLaunchApplication()
        }
    }

    open fun handleActivityStopped(activity: Activity) {
        // Reached only when the last started activity stops.
        if (startedActivityCount == 0) {
            dispatchAppStateChange(false)
        }
    }

    /**
     * Passes 1 for entering and 0 for leaving to each config's onTrimMemory; nothing happens when
     * no configs are loaded.
     */
    fun dispatchAppStateChange(isEnter: Boolean) {
        if (applicationConfigs.isNotEmpty()) {
            LogUtil.debug(TAG, "appStateChange() isEnter=$isEnter")
            for (config in applicationConfigs) {
                config.onTrimMemory(if (isEnter) 1 else 0)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Runs in every process, unlike the same call in onCreate, which is limited to the main
        // process.
        GlobalFlag.setEnabled(resources.getBoolean(R.bool.is_immersive_theme))


        // The mask keeps only the night bits, such as UI_MODE_NIGHT_YES, so other uiMode changes
        // do not trigger this block.
        val nightMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        LogUtil.debug(TAG, "onConfigurationChanged(), nightMode = $nightMode, moduleAppInstanceList = $applicationConfigs")
        if (nightMode != lastNightMode) {
            for (config in applicationConfigs) {
                config.onForeground()
            }
            lastNightMode = nightMode
        }

        val screenHeightDp = newConfig.screenHeightDp
        val screenWidthDp = newConfig.screenWidthDp
        LogUtil.debug(TAG, "onConfigurationChanged, " +
                "curScreenHeightDp: $screenHeightDp, curScreenWidthDp: $screenWidthDp" +
                "screenHeightDp: $lastScreenHeightDp, screenWidthDp: $lastScreenWidthDp")
        // A change in either dimension, for example 360x780 dp becoming 780x360 dp, calls
        // onTerminate on each config once, and both stored values update together.
        if (screenHeightDp != lastScreenHeightDp || screenWidthDp != lastScreenWidthDp) {
            for (config in applicationConfigs) {
                config.onTerminate()
            }
            lastScreenHeightDp = screenHeightDp
            lastScreenWidthDp = screenWidthDp
        }

        // trigger if screen orientation is changed
        val orientation = newConfig.orientation
        // An orientation change calls onCreate on each config.
        if (orientation != lastOrientation) {
            for (config in applicationConfigs) {
                config.onCreate()
            }
            lastOrientation = orientation
        }

        val densityDpi = newConfig.densityDpi
        // A density change calls onLowMemory on each config.
        if (densityDpi != lastDensityDpi) {
            for (config in applicationConfigs) {
                config.onLowMemory()
            }
            lastDensityDpi = densityDpi
        }

        // The theme colour comes from ConfigUtil rather than from newConfig; a change calls
        // onBackground on each config.
        val configValue = ConfigUtil.getAppThemeColor(appContext)
        if (lastConfigValue != configValue) {
            for (config in applicationConfigs) {
                config.onBackground()
            }
            lastConfigValue = configValue
        }

    }

    override fun onCreate() {
        super.onCreate()

        LogUtil.logMessage(TAG, "onCreate() version=${ConfigUtil.getPackageVersion(this, this.packageName)}")

        // Assigned before getAppThemeColor(appContext) below and before the configs attach,
        // because both read the lateinit property.
        appContext = this
        // Picks the compat initializer by platform version.
        if (BuildVersion.isAndroid14OrLater()) {
            CompatInitializer.init(this)
        } else {
            AdapterHelper.init(this)
        }

        // Seeds the comparison values so the first onConfigurationChanged reports only real
        // differences.
        lastScreenHeightDp = resources.configuration.screenHeightDp
        lastScreenWidthDp = resources.configuration.screenWidthDp
        lastNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        lastOrientation = resources.configuration.orientation
        lastDensityDpi = resources.configuration.densityDpi
        lastConfigValue = ConfigUtil.getAppThemeColor(appContext)

        // Only the main process, whose name equals the package name, loads modules, registers
        // lifecycle callbacks and starts statistics.
        if (Application.getProcessName() == packageName) {
            GlobalFlag.setEnabled(resources.getBoolean(R.bool.is_immersive_theme))
            moduleClassNames.forEach { className ->
                if (!TextUtils.isEmpty(className)) {
                    try {
                        val clazz = Class.forName(className)
                        // Needs a public no-argument constructor. A missing class or a failing
                        // constructor is logged and skipped, and an instance that is not an
                        // IApplicationConfig is dropped without a log.
                        val obj = clazz.newInstance()
                        if (obj is IApplicationConfig) {
                            applicationConfigs.add(obj)
                        }
                    } catch (e: Exception) {
                        LogUtil.logThrowable(TAG, "onCreate() Exception: $e")
                    }
                }
            }
            // Attached in list order, only after every module has been created.
            for (config in applicationConfigs) {
                config.attachBaseContext(this)
            }
            // Registered after the configs exist, so the first app-state dispatch reaches them.
            registerActivityLifecycleCallbacks(lifecycleCallbacks)
            StatisticsManager.init(this)
        }
    }

    open fun addCreatedActivity(activity: Activity) {
        createdActivities.add(activity)
    }

    open fun removeCreatedActivity(activity: Activity) {
        createdActivities.remove(activity)
    }

    fun finishAllActivities() {
        // Only running activities are finished; entries leave the list later through
        // onActivityDestroyed.
        createdActivities.forEach() {
            if (it.isActivityRunning()) {
                it.finish()
            }
        }
    }

    fun findActivityByName(activityName: String) : Activity? {
        // Matches the fully qualified class name exactly and returns the first match, or null.
        return createdActivities.find { TextUtils.equals(activityName, it.javaClass.name) }
    }

    fun hasActionViewActivity() : Boolean {
        val hasAlive = findActivityByName("com.coloros.sharescreen.connecting.receiver.view.LinkVerifyRouterActivity") != null
        LogUtil.debug(TAG, "hasActionViewActivity() hasAlive=$hasAlive")
        return hasAlive
    }

    fun getTopStartedActivity(): Activity? {
        // Returns null when no activity is started.
        return startedActivities.lastOrNull()
    }

    fun hasResumedActivity(): Boolean {
        return resumedActivityCount > 0
    }

    fun isInBackground(): Boolean {
        // Using <= 0 rather than == 0 also treats a negative count as background.
        return startedActivityCount <= 0
    }

    fun resetAppState() {
        // Forces the app into the left state and notifies configs without clearing
        // startedActivities; the next start then counts from 1 and dispatches entering again.
        startedActivityCount = 0
        dispatchAppStateChange(false)
    }

}
