/*
 * An OkHttp interceptor. For URLs the trace settings select, it adds a random UUID as the trace id
 * header and reports the outcome to IAppTrace. On a response it reports the status code and
 * elapsed time. On an IOException it reports -1, the elapsed time and the exception. Unselected
 * calls pass through untouched.
 */
package com.heytap.okhttp.trace

import com.heytap.common.Logger
import com.heytap.httpdns.env.HeaderField
import com.heytap.trace.IAppTrace
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.UUID

/**
 * Gives the calls the trace settings pick a traceId header and records how each of them ended.
 */
class AppTraceInterceptor(private val logger: Logger, private val appTrace: IAppTrace) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The full URL string is what both shouldTrace and record receive.
        val url = request.url().toString()
        if (!appTrace.shouldTrace(url)) {
            return chain.proceed(request)
        }
        val traceId = UUID.randomUUID().toString()
        // Measured in wall-clock time around proceed, which returns once response headers arrive,
        // so reading the body is not counted.
        val start = System.currentTimeMillis()
        try {
            // header() replaces any trace id header the request already carried.
            val response = chain.proceed(request.newBuilder().header(HeaderField.TRACE_ID, traceId).build())
            appTrace.record(traceId, url, response.code(), System.currentTimeMillis() - start, null)
            return response
        } catch (e: IOException) {
            logger.d("AppTraceInterceptor", "traced call $traceId failed", e)
            // Code -1 marks a call that produced no response.
            appTrace.record(traceId, url, -1, System.currentTimeMillis() - start, e)
            // Rethrown so the caller sees the same failure; exceptions other than IOException pass
            // through without a record.
            throw e
        }
    }
}
