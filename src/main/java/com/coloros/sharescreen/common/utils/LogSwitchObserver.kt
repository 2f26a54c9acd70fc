/*
 * Re-reads LogUtil's debug switches whenever the observed setting changes.
 */
package com.coloros.sharescreen.common.utils

import android.database.ContentObserver
import android.os.Handler

class LogSwitchObserver(handler: Handler) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        LogUtil.refreshLogSwitch()
    }
}
