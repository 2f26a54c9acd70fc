/*
 * Appends a failed stream's exception as "ClassName:message" to the call's stat error text. Calls
 * without a stat are skipped.
 */
package com.heytap.okhttp.extension

import com.heytap.okhttp.extension.util.getCallStat

import okhttp3.Call
import okhttp3.OkHttpClient

object ExceptionStub {
    @JvmStatic
    fun httpStreamFailed(client: OkHttpClient, call: Call, e: Exception) {
        call.getCallStat()?.let { callStat ->
            callStat.httpStat.errorMessage.append(e.javaClass.name).append(":").append(e.message)
        }
    }
}
