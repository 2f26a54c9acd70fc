/*
 * Connects the screen-share connecting module to an application lifecycle config. It stores the
 * context it is handed and redraws the role-switch dialogs after a screen size or UI mode change.
 * The other callbacks defer to the interface defaults.
 */
package com.coloros.sharescreen.connecting

import android.content.Context
import com.coloros.sharescreen.common.base.IApplicationConfig
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.RoleSwitchDialogUtil

class ConnectingApplication : IApplicationConfig {
    companion object {
        /**
         * Set only in attachBaseContext. If onScreenSizeChange or onUiModeChange runs before that
         * call, reading this lateinit property throws.
         */
        lateinit var appContext : Context
    }
    override fun onCreate() {
        super.onCreate()
    }

    override fun onForeground() {
        super.onForeground()
    }

    override fun onBackground() {
        super.onBackground()
    }

    override fun onScreenSizeChange() {
        super.onScreenSizeChange()
        LogUtils.debug("ConnectingApplication", "onScreenSizeChange")
        RoleSwitchDialogUtil.refreshDialogs(appContext)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    override fun onUiModeChange() {
        super.onUiModeChange()
        LogUtils.debug("ConnectingApplication", "onUiModeChange")
        RoleSwitchDialogUtil.refreshDialogs(appContext)
    }

    override fun attachBaseContext(context: Context) {
        appContext = context
    }
}
