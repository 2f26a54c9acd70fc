/*
 * Hooks the state-manager module into application lifecycle callbacks. Only onTrimMemory does
 * work, passing the trim level to AppSwitchObserver; attachBaseContext is empty and the other
 * callbacks defer to the interface defaults.
 */
package com.coloros.sharescreen.statemanager

import android.content.Context
import com.coloros.sharescreen.common.base.IApplicationConfig
import com.coloros.sharescreen.statemanager.observer.AppSwitchObserver

/**
 *
 * description: IApplicationConfig 实现类
 */
class StateManagerApplicationConfig : IApplicationConfig {

    override fun attachBaseContext(context: Context) {

    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        AppSwitchObserver.onTrimMemory(level)
    }

    override fun onTerminate() {
        super.onTerminate()
    }

    override fun onForeground() {
        super.onForeground()
    }

    override fun onBackground() {
        super.onBackground()
    }
}
