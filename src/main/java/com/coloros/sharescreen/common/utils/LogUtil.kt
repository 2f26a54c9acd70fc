/*
 * Writes Android log lines under tags of the form prefix_tag, and writes debug output only while
 * debugEnabled is on. The flag is computed from two system properties and Log.isLoggable when the
 * object is first used. It is recomputed on every refreshLogSwitch, which the observer installed
 * by registerLogSwitchObserver calls on setting changes. Info, warn and error always reach Log,
 * the exception helpers add stack traces only in debug mode, and logSampled throttles output
 * through a SamplingGate.
 */
package com.coloros.sharescreen.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.util.Log
import app.compat2.SystemPropertiesCompat

object LogUtil {

    private const val TAG = "ShareScreen"

    var debugEnabled = false
        private set

    /**
     * Public and mutable; every line built after a change uses the new prefix. For example,
     * "ShareScreen" with tag "IntentUtils" gives "ShareScreen_IntentUtils".
     */
    var logTagPrefix = TAG

    /**
     * Runs on first access to the object, so the flag is set before any log call reads it.
     */
    init {
        initLogSwitch()
    }

    @JvmStatic
    fun verbose(tag: String, content: String, tr: Throwable? = null) {
    }

    @JvmStatic
    fun debug(tag: String, content: String, tr: Throwable? = null) {
        if (debugEnabled) {
            if (tr != null) {
                Log.d("${logTagPrefix}_${tag}", content, tr)
            } else {
                Log.d("${logTagPrefix}_${tag}", content)
            }
        }
    }

    @JvmStatic
    fun info(tag: String, content: String, tr: Throwable? = null) {
        if (tr != null) {
            Log.i("${logTagPrefix}_${tag}", content, tr)
        } else {
            Log.i("${logTagPrefix}_${tag}", content)
        }
    }

    @JvmStatic
    fun warn(tag: String, content: String, tr: Throwable? = null) {
        if (tr != null) {
            Log.w("${logTagPrefix}_${tag}", content, tr)
        } else {
            Log.w("${logTagPrefix}_${tag}", content)
        }
    }

    @JvmStatic
    fun error(tag: String, content: String, tr: Throwable? = null) {
        if (tr != null) {
            Log.e("${logTagPrefix}_${tag}", content, tr)
        } else {
            Log.e("${logTagPrefix}_${tag}", content)
        }
    }

    @JvmStatic
    fun errorWithException(tag: String, content: String, e: Exception) {
        // Only the exception's message is logged; the stack trace is printed only while
        // debugEnabled.
        error(tag, "$content e=" + e.message)
        if (debugEnabled) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun logException(tag: String, e: Exception) {
        // An exception with a null message produces no error line.
        e.message?.let { error(tag, it) }
        if (debugEnabled) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun logSampled(tag: String, content: String, samplingGate: SamplingGate? = null) {
        // Gate B is asked first, and its counter advances on every call with a non-null gate. Gate
        // A is asked, and advances, only when B says no and debugging is on. With the default
        // 20/100 gate and debugging on, call 1 logs at info, call 2 at debug, then debug every 20
        // A-checks and info every 100 calls. A null gate logs nothing.
        if (samplingGate?.shouldSampleB() == true) {
            info(tag, content)
        } else if (debugEnabled && samplingGate?.shouldSampleA() == true) {
            debug(tag, content)
        }
    }

    @JvmStatic
    fun maskMobile(mobile: String): String {
        // Blank input, or input shorter than 6 characters, comes back unmasked.
        if (mobile.isBlank() || mobile.length < 6) {
            return mobile
        }
        // Indices from unit to 2*unit inclusive become stars. For 11 characters unit is 3, so
        // indices 3 to 6 are masked: "01234567890" becomes "012****7890".
        val unit = mobile.length / 3
        val strBuilder = StringBuilder()
        for (index in mobile.indices) {
            if (index >= unit && index <= 2 * unit) {
                strBuilder.append("*")
            } else {
                strBuilder.append(mobile[index])
            }
        }
        return strBuilder.toString()
    }

    @JvmStatic
    fun getCallerTrace(level: Int): String? {
        val elements = Thread.currentThread().stackTrace
        val sb = StringBuffer()
        // Level i is formatted from stack entry i + 4, and every entry is followed by a space,
        // including the last. A level of 0 or less gives "".
        for (i in 0 until level) {
            sb.append(formatStackElement(elements, i))
            sb.append(" ")
        }
        return sb.toString()
    }

    private fun formatStackElement(elements: Array<StackTraceElement>, level: Int): String {
        val offset = level + 4
        // A level past the end of the stack yields a placeholder instead of throwing.
        if (offset >= elements.size) {
            return "<bottom of call stack>"
        }
        val got = elements[offset]
        return "${got.className}.${got.methodName}:${got.lineNumber}"
    }

    fun refreshLogSwitch() {
        initLogSwitch()
    }

    private fun initLogSwitch() {
        val isQcOn = readSystemBooleanProperty("persist.sys.assert.panic")
        val isMTKOn = readSystemBooleanProperty("persist.sys.assert.enable")
        // Checks the fixed TAG "ShareScreen", not the mutable logTagPrefix.
        val tagDebugOn = Log.isLoggable(TAG, Log.DEBUG)
        Log.i(TAG, "SDK_INT=" + Build.VERSION.SDK_INT + ", qc:$isQcOn" +
                ", mtk:$isMTKOn, tagDebugOn:$tagDebugOn,  IS_DEV_DEBUG:false, Constants.TEST_ENV=false")
        // Any one source turns debugging on; a refresh with all three off turns it back off.
        debugEnabled = isQcOn || isMTKOn || tagDebugOn
    }

    @SuppressLint("PrivateApi")
    private fun readSystemBooleanProperty(property: String): Boolean {
        var rs = false
        try {
            rs = SystemPropertiesCompat.getBoolean(property)
        } catch (e: Exception) {
            // A failed property read is logged and counts as off.
            Log.e(logTagPrefix, "isAssertPanic() $e")
        }
        return rs
    }

    fun registerLogSwitchObserver(context: Context) {
        // The no-argument Handler binds to the calling thread's Looper, so the caller's thread
        // needs one. Change callbacks arrive on that thread.
        val handler = Handler()
        val logSwitchObserver = LogSwitchObserver(handler)
        // Passing true also reports changes to URIs below log_switch_type. The observer re-reads
        // all switches either way.
        context.contentResolver.registerContentObserver(Settings.System.getUriFor("log_switch_type"),
                true, logSwitchObserver)
    }

    // The same levels under the other names the callers use (LogUtils is this object too).
    fun v(tag: String, content: String, tr: Throwable? = null) = verbose(tag, content, tr)
    fun d(tag: String, content: String, tr: Throwable? = null) = debug(tag, content, tr)
    fun debugLog(tag: String, content: String, tr: Throwable? = null) = debug(tag, content, tr)
    fun logDebug(tag: String, content: String, tr: Throwable? = null) = debug(tag, content, tr)
    fun logDebugMessage(tag: String, content: String, tr: Throwable? = null) = debug(tag, content, tr)
    fun logCall(tag: String, content: String, tr: Throwable? = null) = debug(tag, content, tr)
    fun logState(tag: String, content: String, tr: Throwable? = null) = debug(tag, content, tr)
    fun trace(tag: String, content: String, tr: Throwable? = null) = debug(tag, content, tr)
    fun logTrace(tag: String, content: String, tr: Throwable? = null) = debug(tag, content, tr)
    fun sensitive(tag: String, content: String, tr: Throwable? = null) = debug(tag, content, tr)
    fun i(tag: String, content: String, tr: Throwable? = null) = info(tag, content, tr)
    fun logInfo(tag: String, content: String, tr: Throwable? = null) = info(tag, content, tr)
    fun notice(tag: String, content: String, tr: Throwable? = null) = info(tag, content, tr)
    fun logNotice(tag: String, content: String, tr: Throwable? = null) = info(tag, content, tr)
    fun log(tag: String, content: String, tr: Throwable? = null) = info(tag, content, tr)
    fun logMessage(tag: String, content: String, tr: Throwable? = null) = info(tag, content, tr)
    fun logDefault(tag: String, content: String, tr: Throwable? = null) = info(tag, content, tr)
    fun loggingAlways(tag: String, content: String, tr: Throwable? = null) = info(tag, content, tr)
    fun w(tag: String, content: String, tr: Throwable? = null) = warn(tag, content, tr)
    fun logWarn(tag: String, content: String, tr: Throwable? = null) = warn(tag, content, tr)
    fun warnLog(tag: String, content: String, tr: Throwable? = null) = warn(tag, content, tr)
    fun warning(tag: String, content: String, tr: Throwable? = null) = warn(tag, content, tr)
    fun logWarning(tag: String, content: String, tr: Throwable? = null) = warn(tag, content, tr)
    fun logCaution(tag: String, content: String, tr: Throwable? = null) = warn(tag, content, tr)
    fun alert(tag: String, content: String, tr: Throwable? = null) = warn(tag, content, tr)
    fun warnAlways(tag: String, content: String, tr: Throwable? = null) = warn(tag, content, tr)
    fun e(tag: String, content: String, tr: Throwable? = null) = error(tag, content, tr)
    fun logError(tag: String, content: String, tr: Throwable? = null) = error(tag, content, tr)
    fun errorLog(tag: String, content: String, tr: Throwable? = null) = error(tag, content, tr)
    fun logErrorMessage(tag: String, content: String, tr: Throwable? = null) = error(tag, content, tr)
    fun logThrowable(tag: String, content: String, tr: Throwable? = null) = error(tag, content, tr)
}
