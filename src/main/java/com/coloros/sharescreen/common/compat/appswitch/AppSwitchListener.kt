package com.coloros.sharescreen.common.compat.appswitch

import com.coloros.sharescreen.common.compat.appswitch.bean.LocalAppEnterInfo
import com.coloros.sharescreen.common.compat.appswitch.bean.LocalAppExitInfo

/**
 * listener for watching app-switching.
 */
interface AppSwitchListener {
    /**
     * After an app-exiting event happened,
     * the listener will be notified.
     */
    fun onAppExit(exitInfo: LocalAppExitInfo)

    /**
     * After an app-entering event happened,
     * the listener will be notified.
     */
    fun onAppEnter(enterInfo: LocalAppEnterInfo)
}
