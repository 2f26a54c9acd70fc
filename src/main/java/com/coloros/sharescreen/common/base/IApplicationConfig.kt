/*
 * Lifecycle hooks for an application-level component, where only attachBaseContext must be
 * implemented and every other hook has a default body.
 */
package com.coloros.sharescreen.common.base

import android.content.Context

/**
 * ModuleName: ShareScreen
 * Description: lifecycle interface
 */
interface IApplicationConfig {
    fun onCreate() {}

    fun onTrimMemory(level: Int) {}

    /**
     * Has no default body, so every implementation must provide it.
     */
    fun attachBaseContext(context: Context)

    fun onLowMemory() {}

    fun onTerminate() = onScreenSizeChange()

    fun onForeground() = onUiModeChange()

    fun onScreenSizeChange() {}

    fun onUiModeChange() {}

    fun onBackground() {}
}
