// Stands in for the context holder of the vendor's event-tracking SDK: its logger, writing to the
// Android log under "Track".
package com.oplus.nearx.track.internal.utils

import android.util.Log

object TrackContextHolder {
    private val logger = Logger()

    @JvmStatic
    fun getLogger(): Logger = logger

    class Logger {
        fun d(tag: String, msg: String) {
            Log.d("Track.$tag", msg)
        }

        @JvmOverloads
        fun w(tag: String, msg: String, throwable: Throwable? = null) {
            Log.w("Track.$tag", msg, throwable)
        }

        fun log(tag: String, msg: String) {
            Log.i("Track.$tag", msg)
        }
    }
}
