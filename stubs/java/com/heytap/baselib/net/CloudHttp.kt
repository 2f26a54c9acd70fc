// Stands in for the HTTP types of the vendor's base library (com.heytap.baselib.net): a request
// (URL, method, headers, body), its answer with the body read into memory, and the client that
// sends it, by default through OkHttp.
package com.heytap.baselib.net

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

class IRequest private constructor(builder: Builder) {
    val url: String = builder.url
    val method: String = builder.method
    val headers: Map<String, String> = builder.headers.toMap()
    val body: ByteArray? = builder.body
    val contentType: String = builder.contentType

    class Builder {
        internal var url = ""
        internal var method = "GET"
        internal val headers = LinkedHashMap<String, String>()
        internal var body: ByteArray? = null
        internal var contentType = "application/octet-stream"

        fun url(url: String) = apply { this.url = url }

        fun header(name: String, value: String) = apply { headers[name] = value }

        /** Makes this a POST of [body]. */
        fun post(contentType: String, body: ByteArray) = apply {
            method = "POST"
            this.contentType = contentType
            this.body = body
        }

        fun build(): IRequest = IRequest(this)
    }
}

class IResponse(val code: Int, val message: String, private val body: ByteArray?) {
    val isSuccess: Boolean
        get() = code in 200..299

    fun body(): ByteArray? = body
}

interface ICloudHttpClient {
    @Throws(IOException::class)
    fun sendRequest(request: IRequest): IResponse

    companion object {
        /** Sends requests through a plain OkHttp client. */
        val DEFAULT: ICloudHttpClient = object : ICloudHttpClient {
            private val client by lazy { OkHttpClient() }

            override fun sendRequest(request: IRequest): IResponse {
                val body = request.body?.let { RequestBody.create(MediaType.parse(request.contentType), it) }
                val builder = Request.Builder().url(request.url).method(request.method, body)
                request.headers.forEach { (name, value) -> builder.header(name, value) }
                client.newCall(builder.build()).execute().use { response ->
                    return IResponse(response.code(), response.message(), response.body()?.bytes())
                }
            }
        }
    }
}
