// Stands in for the controller of a second vendor cloud-config SDK (com.oplus.nearx.cloudconfig),
// of which the app keeps only interfaces (cloudconfig.core) and a retry policy: here it is the
// owner of a log, B(), whose b(tag, msg) writes a debug line.
package com.oplus.nearx.cloudconfig

import android.content.Context
import android.util.Log

class CloudConfigCtrl(val context: Context) {
    private val log = Logger()

    fun B(): Logger = log

    class Logger {
        fun b(tag: String, msg: String) {
            Log.d(tag, msg)
        }
    }
}
