package com.coloros.sharescreen.floatwindow

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.coloros.sharescreen.common.base.IApplicationConfig
import com.coloros.sharescreen.floatwindow.floatwindow.FloatWindowManager

/**
 * The float-window module config, loaded by name by BaseApplication: keeps the app context and
 * starts FloatWindowManager; configuration changes rebuild or move the float windows.
 */
class FloatWindowApplication : IApplicationConfig {
    companion object {
        lateinit var appContext: Context

        @JvmName("appContextOf") fun getAppContext() = appContext
        @JvmName("instanceOf") fun getInstance() = appContext
    }

    override fun attachBaseContext(context: Context) {
        appContext = context
        // Prepared once the application has finished starting: preparing reaches the state
        // manager, the engine and the window manager.
        Handler(Looper.getMainLooper()).post { FloatWindowManager.prepare() }
    }

    override fun onScreenSizeChange() = FloatWindowManager.refreshWindowsOnChange()

    override fun onUiModeChange() = FloatWindowManager.funcOnDensityOrThemeChange()

    override fun onLowMemory() = FloatWindowManager.onDensityChange()

    override fun onBackground() = FloatWindowManager.onDensityRefreshWithCallback()
}
