/*
 * An OkHttp interceptor that, when a request enables custom headers, lets registered
 * request-header interceptors add, replace or remove headers before the call proceeds. The
 * response headers then go to the registered response-header handlers, and HeaderUtils
 * post-processes the response. A TAP-APP-CONF-VER value supplied by a request interceptor is kept
 * in the instance and handed to handleResponseHeaders, so later calls reuse the last value seen.
 */
package com.heytap.okhttp.extension

import com.heytap.common.Logger
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.util.HeaderUtils
import com.heytap.okhttp.extension.util.RequestExtFunc

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class SpecialCallServerStub(val heyCenter: HeyCenter?) : Interceptor {
    /**
     * Shared by all calls through this instance, so a call that skips the header interceptors
     * still uses the value an earlier call stored.
     */
    private var tapCloudHeader: String = ""
    private val logger: Logger? by lazy {
        heyCenter?.logger
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val orgRequest = chain.request()
        var request = orgRequest
        // Local copy for this call, updated below when this call's interceptors supply a new
        // value, so later changes to the field do not affect this response.
        var requestCloudHeader = tapCloudHeader
        if (RequestExtFunc.isEnableCustomizeHeader(orgRequest)) {
            // interceptor user set customize header when user enable flag
            heyCenter?.let {
                // request interceptors
                it.reqHeaderInterceptors?.apply {
                    // One builder collects the changes of all interceptors in list order, so a
                    // later interceptor can override or remove what an earlier one set.
                    val builder = orgRequest.newBuilder()
                    forEach { reqHeaderInterceptorsIt ->
                        reqHeaderInterceptorsIt.addRequestHeader(orgRequest.url().toString()).forEach { keyIt ->
                            if (keyIt.value.isEmpty()) {
                                // An empty value means removal rather than an empty header.
                                builder.removeHeader(keyIt.key)
                            } else {
                                if (keyIt.key == "TAP-APP-CONF-VER") {
                                    requestCloudHeader = keyIt.value
                                    tapCloudHeader = keyIt.value
                                    // For TAP-APP-CONF-VER, HeaderUtils.handleRequestHeader
                                    // combines the new value with the original request's existing
                                    // values instead of simply replacing them.
                                    val values = orgRequest.headers().values(keyIt.key).toMutableList()
                                    builder.header(keyIt.key, HeaderUtils.handleRequestHeader(keyIt.value, values))
                                } else {
                                    builder.header(keyIt.key, keyIt.value)
                                }
                            }
                        }
                    }
                    request = builder.build()
                }
            }
        }
        logger?.i(TAG, "request online : url:${request.url()},\n ")
        logger?.i(TAG, "request online:host${request.url().host()} \n headers ${request.headers()}")

        return try {
            val response = chain.proceed(request)
            // Response handlers get the original URL and a header lookup on the raw response,
            // before handleResponseHeaders builds the response that is returned.
            heyCenter?.let { it ->
                // response interceptors
                it.rspHeaderInterceptors?.forEach { rspHeaderInterceptorsIt ->
                    rspHeaderInterceptorsIt.handleRspHeader(orgRequest.url().toString(), response::header)
                }
            }
            val rsp = HeaderUtils.handleResponseHeaders(response, requestCloudHeader)
            logger?.i(TAG, "response online : code:${rsp.code()} ,url:${orgRequest.url()}")
            logger?.i(TAG, "response online: host:${orgRequest.url().host()},headers:${rsp.headers()}")
            rsp

        } catch (t: Throwable) {
            // Failures are logged and rethrown unchanged.
            logger?.d(TAG, "call server failed", t)
            throw t
        }
    }

    companion object {
        const val TAG = "SpecialCallServerStub"
    }
}
