// Stands in for the request, response and client types of the vendor's network SDK
// (com.heytap.nearx.net): a plain GET with headers, query parameters and per-call settings, and its
// answer with the body read into memory.
package com.heytap.nearx.net

import java.io.IOException

class IRequest @JvmOverloads constructor(
    val url: String,
    val header: Map<String, String> = emptyMap(),
    val params: Map<String, String> = emptyMap(),
    val configs: MutableMap<String, String> = mutableMapOf()
)

class IResponse(
    val code: Int,
    val message: String,
    val headers: Map<String, String>,
    private val bodyFunction: () -> ByteArray?,
    private val contentLengthFunction: () -> Long?,
    val configs: Map<String, String>
) {
    val isSuccess: Boolean
        get() = code in 200..299

    fun body(): ByteArray? = bodyFunction()

    fun contentLength(): Long? = contentLengthFunction()
}

interface ICloudHttpClient {
    @Throws(IOException::class)
    fun sendRequest(request: IRequest): IResponse
}
