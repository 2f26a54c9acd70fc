/*
 * Works out the name of the current process and turns it into a per-process preferences name.
 * `getProcessName` tries four sources in a fixed order and stops at the first non-empty answer:
 * the `Application` API, the `ActivityThread` reflection call, the `ActivityManager` process list,
 * and `/proc/<pid>/cmdline`. The lazy `processName` runs that lookup once. `getProcessFlag` takes
 * the text after the first colon of that name, and `prefName` joins the flag to the base prefix
 * and `appIdSuffix`.
 */
package com.heytap.common.manager

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.heytap.common.Logger
import com.heytap.common.util.default
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

internal class ProcessProperties(val context: Context, val logger: Logger? = null, appIdSuffix: String = "") {
    private val TAG = "properties"
    private val PREF_NET_OKHTTP_BASE = "pref_net_okhttp_v2"

    /**
     * For example, with `appIdSuffix` "X" and process "com.app:push", the name is
     * "pref_net_okhttp_v2X_push". For a main process with no colon, it is "pref_net_okhttp_v2X".
     */
    val prefName: String by lazy {
        if (getProcessFlag() != null) {
            "$PREF_NET_OKHTTP_BASE${appIdSuffix}_${getProcessFlag()}"
        } else {
            "$PREF_NET_OKHTTP_BASE${appIdSuffix}"
        }
    }


    /**
     * Computed once, on first access, so the lookup and its log line happen only once per
     * instance.
     */
    val processName: String? by lazy {
        val process = getProcessName(context)
        logger?.i(TAG, "buildProperties process($process)")
        return@lazy process
    }

    fun getProcessFlag(): String? {
        var flag: String? = null
        val index = processName?.indexOf(":").default()
        // Requiring `index > 0` skips names with no colon (-1) and a colon at the very start. For
        // example, "com.app:a:b" has index 7, so the flag is "a:b", which the next line rewrites
        // to "a_b".
        if (index > 0) {
            flag = processName!!.substring(index + 1).replace(":".toRegex(), "_")
            logger?.i(TAG, "buildProperties processFlag ($flag)")
        }
        return flag
    }

    /**
     * A source counts as failed when it returns null or an empty string. Only then is the next
     * source tried.
     */
    private fun getProcessName(context: Context): String? {

        var temp = getProcessNameByApplication()
        if (!TextUtils.isEmpty(temp)) {
            return temp
        }
        temp = getProcessNameByActivityThread()
        if (!TextUtils.isEmpty(temp)) {
            return temp
        }
        temp = getProcessNameByActivityManager(context)
        if (!TextUtils.isEmpty(temp)) {
            return temp
        }
        return getProcessNameByCmdline(context)
    }

    private fun getProcessNameByActivityManager(context: Context): String? {
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // The list holds every running process of the app, so the entry is picked by matching
            // this process's own pid.
            am.runningAppProcesses?.forEach {
                if (it.pid == android.os.Process.myPid()) {
                    return it.processName
                }
            }
        } catch (e: Throwable) {
        }
        // Any exception thrown while querying the service is swallowed and ends here as null.
        return null
    }

    private fun getProcessNameByCmdline(context: Context): String? {
        val pid = android.os.Process.myPid()
        var cmdline: String? = null
        var reader: BufferedReader? = null
        try {
            // The kernel stores the command line with NUL-separated arguments. NUL is at most ' ',
            // so trailing NULs are trimmed below.
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            cmdline = reader.readLine()
            if (!TextUtils.isEmpty(cmdline)) {
                // Trim characters <= ' ' from both ends
                var len = cmdline!!.length - 1
                var start = 0
                var i = 0
                do {
                    // While `start` is 0, `i` moves forward past leading low characters. After
                    // that, `len` moves back past trailing ones. For example, "ab\0\0" ends with
                    // `i` = 0 and `len` = 1, giving "ab".
                    if (if (start == 0) cmdline[i] <= ' ' else cmdline[len] <= ' ') {
                    if (start == 0) i++ else len--
                } else if (start == 0) {
                    start = 1
                } else {
                    break
                }
            } while (i <= len)
            cmdline = cmdline.subSequence(i, len + 1).toString()
        }
    } catch (ex: Throwable) {
        ex.printStackTrace()
        // The reader is still closed by the finally block before null is returned.
        return null
    } finally {
        try {
            reader?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return cmdline
    }


    /**
     * Get current process name by activity thread.
     */
    fun getProcessNameByActivityThread(): String? {
        var processName: String? = null
        try {
            // `ActivityThread.currentProcessName` is not public API, so it is looked up
            // reflectively and made accessible first.
            @SuppressLint("PrivateApi")
            val declaredMethod = Class.forName("android.app.ActivityThread", false, Application::class.java.classLoader)
                .getDeclaredMethod("currentProcessName", *arrayOfNulls(0))
            declaredMethod.isAccessible = true
            val invoke = declaredMethod.invoke(null, *arrayOfNulls(0))
            // A result that is not a String, including null, leaves `processName` null.
            if (invoke is String) {
                processName = invoke
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return processName
    }

    /**
     * Get current process name by application.
     *
     * @return current process name
     */
    fun getProcessNameByApplication(): String? {
        return Application.getProcessName()
    }
}
