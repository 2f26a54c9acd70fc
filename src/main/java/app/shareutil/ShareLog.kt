/*
 * Sends log output to android.util.Log under a tag built from the prefix, an underscore and the
 * caller's tag, so "PackageUtils" becomes "ShareScreenSDK_PackageUtils". Info, warning and error
 * always log. Debug logs only while debugEnabled is set, and verbose logs only when
 * ShareAssembly.IS_DEV_DEBUG is true. The init block sets debugEnabled on first access, and
 * refreshDebugState can recompute it later.
 */
package app.shareutil

import android.util.Log

object ShareLog {
    private var tagPrefix = "ShareScreenSDK"

    private var debugEnabled = false

    @JvmStatic
    fun info(tag: String, content: String, tr: Throwable? = null) {
        if (tr != null) {
            Log.i("$tagPrefix" + "_" + tag, content, tr)
        } else {
            Log.i("$tagPrefix" + "_" + tag, content)
        }
    }

    @JvmStatic
    fun debug(tag: String, content: String, tr: Throwable? = null) {
        if (debugEnabled) {
            if (tr != null) {
                Log.d("$tagPrefix" + "_" + tag, content, tr)
            } else {
                Log.d("$tagPrefix" + "_" + tag, content)
            }
        }
    }

    @JvmStatic
    fun verbose(tag: String, content: String, tr: Throwable? = null) {
        if (ShareAssembly.IS_DEV_DEBUG) {
            if (tr != null) {
                Log.v("$tagPrefix" + "_" + tag, content, tr)
            } else {
                Log.v("$tagPrefix" + "_" + tag, content)
            }
        }
    }

    @JvmStatic
    fun warning(tag: String, content: String, tr: Throwable? = null) {
        if (tr != null) {
            Log.w("$tagPrefix" + "_" + tag, content, tr)
        } else {
            Log.w("$tagPrefix" + "_" + tag, content)
        }
    }

    @JvmStatic
    fun error(tag: String, content: String, tr: Throwable? = null) {
        if (tr != null) {
            Log.e("$tagPrefix" + "_" + tag, content, tr)
        } else {
            Log.e("$tagPrefix" + "_" + tag, content)
        }
    }


    fun isDebugOn() = false

    fun enableDebug(enabled: Boolean) {
        // Can only switch debug output on; passing false leaves it as it is, and only
        // refreshDebugState can clear it.
        debugEnabled = debugEnabled or enabled
    }

    fun refreshDebugState() {
        // Checks the bare prefix tag, not the per-caller tags, so the system log level of that one
        // tag controls debug output.
        val tagDebugOn = Log.isLoggable(tagPrefix, Log.DEBUG)
        Log.i(tagPrefix, "SdkLog, tagDebugOn=$tagDebugOn, IS_DEV_DEBUG=${ShareAssembly.IS_DEV_DEBUG}")
        debugEnabled = tagDebugOn || ShareAssembly.IS_DEV_DEBUG
    }

    init {
        refreshDebugState()
    }
}
