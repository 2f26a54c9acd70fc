// Stands in for the vendor's request-trace SDK (com.heytap.trace): which calls are traced (the
// share the product's trace settings give their host) and where traced results go (the log).
package com.heytap.trace

import android.net.Uri
import android.util.Log
import com.heytap.okhttp.trace.TraceSettingStore
import kotlin.random.Random

interface IAppTrace {
    fun shouldTrace(url: String): Boolean

    fun record(traceId: String, url: String, code: Int, durationMillis: Long, error: Throwable?)
}

class AppTraceImpl(private val settingStore: TraceSettingStore) : IAppTrace {
    override fun shouldTrace(url: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        return Random.nextInt(100) < settingStore.sampleRatio(host)
    }

    override fun record(traceId: String, url: String, code: Int, durationMillis: Long, error: Throwable?) {
        Log.i("AppTrace", "$traceId $url code=$code time=${durationMillis}ms error=$error")
    }
}
