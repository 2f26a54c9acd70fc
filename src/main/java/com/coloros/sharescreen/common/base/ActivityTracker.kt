package com.coloros.sharescreen.common.base

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * ModuleName: ShareScreen
 */

object ActivityTracker {
    /**
     * Keyed by class name, so only the latest registered instance of each class is kept, held
     * weakly.
     */
    private val activityMap: HashMap<String, WeakReference<Activity>> = HashMap()

    fun findActivity(className: String): Activity? {
        return activityMap[className]?.get()
    }

    fun registerActivity(activity: Activity) {
        activityMap[activity.javaClass.name] = WeakReference(activity)
    }

    fun unregisterActivity(activity: Activity) {
        // Removes by class name only when the stored instance is this one or already collected.
        val stored = activityMap[activity.javaClass.name]?.get()
        if (stored == null || stored === activity) activityMap.remove(activity.javaClass.name)
    }
}
