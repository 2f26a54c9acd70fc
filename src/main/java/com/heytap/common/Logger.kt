package com.heytap.common

import android.util.Log

/**
 * Prints to the Android log at [logLevel] and above, each tag prefixed with [tagPrefix]. A log hook
 * sees every line first and may keep it from the Android log.
 */
class Logger @JvmOverloads constructor(
    private val logLevel: LogLevel = LogLevel.LEVEL_WARNING,
    private val tagPrefix: String = "TapHttp"
) {

    /**
     * Receives each line at or above the level; returning true means it was handled and is not
     * printed.
     */
    interface ILogHook {
        fun d(tag: String, msg: String, throwable: Throwable?): Boolean
        fun i(tag: String, msg: String, throwable: Throwable?): Boolean
        fun w(tag: String, msg: String, throwable: Throwable?): Boolean
        fun e(tag: String, msg: String, throwable: Throwable?): Boolean
        fun v(tag: String, msg: String, throwable: Throwable?): Boolean
    }

    private var logHook: ILogHook? = null

    fun setLogHook(hook: ILogHook) {
        logHook = hook
    }

    @JvmOverloads
    fun v(tag: String, msg: String, throwable: Throwable? = null) {
        if (logLevel <= LogLevel.LEVEL_VERBOSE && logHook?.v(tag, msg, throwable) != true) {
            Log.v("$tagPrefix.$tag", msg, throwable)
        }
    }

    @JvmOverloads
    fun d(tag: String, msg: String, throwable: Throwable? = null) {
        if (logLevel <= LogLevel.LEVEL_DEBUG && logHook?.d(tag, msg, throwable) != true) {
            Log.d("$tagPrefix.$tag", msg, throwable)
        }
    }

    @JvmOverloads
    fun i(tag: String, msg: String, throwable: Throwable? = null) {
        if (logLevel <= LogLevel.LEVEL_INFO && logHook?.i(tag, msg, throwable) != true) {
            Log.i("$tagPrefix.$tag", msg, throwable)
        }
    }

    @JvmOverloads
    fun w(tag: String, msg: String, throwable: Throwable? = null) {
        if (logLevel <= LogLevel.LEVEL_WARNING && logHook?.w(tag, msg, throwable) != true) {
            Log.w("$tagPrefix.$tag", msg, throwable)
        }
    }

    @JvmOverloads
    fun e(tag: String, msg: String, throwable: Throwable? = null) {
        if (logLevel <= LogLevel.LEVEL_ERROR && logHook?.e(tag, msg, throwable) != true) {
            Log.e("$tagPrefix.$tag", msg, throwable)
        }
    }
}
