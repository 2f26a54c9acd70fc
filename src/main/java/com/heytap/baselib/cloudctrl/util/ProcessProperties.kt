package com.heytap.baselib.cloudctrl.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process

object ProcessProperties {
    /** The name of this process, or null when the system does not tell it. */
    fun getProcessName(context: Context): String? {
        Application.getProcessName()?.takeIf { it.isNotEmpty() }?.let { return it }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return am?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }
}
