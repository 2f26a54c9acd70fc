/*
 * Turns the application's activity lifecycle callbacks into app enter and exit events for a bound
 * listener. doRegister puts one callback object on the application and keeps it in callbacks, and
 * doUnregister removes it and clears the counters. Each returns false when there is nothing to do.
 * The callbacks share startedCount and changingConfigurations with the controller. The listener is
 * read when each event fires, so it may be bound before or after registering.
 */
package com.coloros.sharescreen.common.compat.appswitch.oplus

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.compat.appswitch.AppSwitchController
import com.coloros.sharescreen.common.compat.appswitch.AppSwitchListener
import com.coloros.sharescreen.common.compat.appswitch.bean.LocalAppEnterInfo
import com.coloros.sharescreen.common.compat.appswitch.bean.LocalAppExitInfo

/**
 * Watches this app's switches from Android R on, through its activities: the app enters when one
 * of them starts while none was started (with that activity's intent), and exits when the last
 * one stops. Switches between other apps are not visible to an app.
 */
internal open class AppSwitchControllerR : AppSwitchController {

    override val tag: String = "AppSwitchControllerR"

    private var listener: AppSwitchListener? = null

    private var callbacks: Application.ActivityLifecycleCallbacks? = null

    /**
     * Activities started and not yet stopped since registering; one activity that rotates goes 1,
     * 0, 1.
     */
    private var startedCount = 0

    /**
     * Set when the count falls to zero only because an activity is being recreated for a
     * configuration change, so the start that follows is not reported as a new enter.
     */
    private var changingConfigurations = false

    override fun isSupported(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && super.isSupported()

    override fun getPackageName2(): String = "android.app.Application"

    override fun getHandle(): Any? = callbacks

    override fun bindListener(listener: AppSwitchListener?) {
        this.listener = listener
    }

    /**
     * Returns false while registered, since a second callback object would count every start and
     * stop twice in the shared counter.
     */
    override fun doRegister(): Boolean {
        if (callbacks != null) {
            return false
        }
        val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // The post-increment compares the count before this start. Example: one activity
                // rotates, its stop leaves 0 with the flag set, the new start sees 0 but also the
                // flag, so no enter is sent.
                if (startedCount++ == 0 && !changingConfigurations) {
                    listener?.onAppEnter(LocalAppEnterInfo(activity.intent))
                }
                // Cleared on every start, so the flag covers only the start right after the
                // recreating stop.
                changingConfigurations = false
            }

            override fun onActivityStopped(activity: Activity) {
                // Activities started before registering were not counted, so the count stays at
                // zero or above.
                startedCount = (startedCount - 1).coerceAtLeast(0)
                if (startedCount == 0) {
                    if (activity.isChangingConfigurations) {
                        changingConfigurations = true
                    } else {
                        listener?.onAppExit(LocalAppExitInfo(activity.packageName, null))
                    }
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        }
        BaseApplication.getInstance().registerActivityLifecycleCallbacks(lifecycleCallbacks)
        callbacks = lifecycleCallbacks
        return true
    }

    override fun doUnregister(): Boolean {
        val registered = callbacks ?: return false
        BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(registered)
        callbacks = null
        // Reset so a later registration counts from zero; activities still started at that point
        // are not counted.
        startedCount = 0
        changingConfigurations = false
        return true
    }
}
