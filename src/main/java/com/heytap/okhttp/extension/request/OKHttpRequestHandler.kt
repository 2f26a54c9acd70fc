package com.heytap.okhttp.extension.request

import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.net.UrlBuilder
import com.heytap.common.util.default
import com.heytap.httpdns.dns.DnsTimeConfig
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import com.heytap.okhttp.extension.util.RequestExtFunc
import com.heytap.okhttp.extension.util.toHeaders
import com.heytap.okhttp.extension.util.toMap
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Built-in http quest processor, ultimately implemented by okhttp.
 */
class OKHttpRequestHandler(private var dnsTimeConfig: DnsTimeConfig?) : IRequestHandler {

    companion object {
        const val RSP_TARGET_IP = "targetIp"
    }

    /**
     * Built once, on first request; changes to dnsTimeConfig after that have no effect. Each
     * timeout falls back to 3000 ms when no config is given.
     */
    private val client by lazy {
        OkHttpClient.Builder().apply {
            val unit = TimeUnit.MILLISECONDS
            connectTimeout(dnsTimeConfig?.connectTimeout ?: 3000L, unit)
            readTimeout(dnsTimeConfig?.readTimeout ?: 3000L, unit)
            writeTimeout(dnsTimeConfig?.writeTimeout ?: 3000L, unit)
        }.build()
    }

    @Throws(IOException::class)
    override fun doRequest(request: IRequest): IResponse {
        val realClient = client
        val requestBuilder = Request.Builder()
            .url(UrlBuilder(request.url).addParam(request.params).build())
            .headers(request.header.toHeaders())
        // A vendor OkHttp build also took the Host header here, or the URL's host when that header
        // is missing or invalid; plain OkHttp sends the Host header given above as it is.
        val realRequest = requestBuilder.build()
        val call = realClient.newCall(realRequest)
        val response = call.execute()
        val headers = response.headers().toMap()
        // The whole body is read into memory here, so the returned response hands back these
        // captured values instead of a live stream.
        val bytes = response.body()?.bytes()
        val contentLength = response.body()?.contentLength()
        val ip = RequestExtFunc.getTargetIp(realRequest).default()
        // The target IP is written into the caller's configs map, and the same map is returned in
        // the response.
        request.configs[RSP_TARGET_IP] = ip
        return IResponse(response.code(), "", headers, { bytes }, { contentLength }, request.configs)
    }
}
