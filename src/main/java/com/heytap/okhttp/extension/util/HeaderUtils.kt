package com.heytap.okhttp.extension.util

import okhttp3.Response

object HeaderUtils {
    private const val CONF_VER = "TAP-APP-CONF-VER"

    /**
     * Merges a "productId:version" value into the values a request already has for the header:
     * the entry of the same product is replaced, others are kept, all joined by ','.
     */
    fun handleRequestHeader(value: String, values: List<String>): String {
        val product = value.substringBefore(':')
        val kept = values.flatMap { it.split(',') }.map { it.trim() }
            .filter { it.isNotEmpty() && it.substringBefore(':') != product }
        return (kept + value).joinToString(",")
    }

    /**
     * Drops the headers meant for the network stack (TAP-GSLB, TAP-GSLB-KEY) and a config version
     * header that only repeats the version sent ([tapCloudHeader]).
     */
    fun handleResponseHeaders(response: Response, tapCloudHeader: String): Response {
        val builder = response.newBuilder()
            .removeHeader("TAP-GSLB")
            .removeHeader("TAP-GSLB-KEY")
        if (tapCloudHeader.isNotEmpty() && response.header(CONF_VER) == tapCloudHeader) {
            builder.removeHeader(CONF_VER)
        }
        return builder.build()
    }
}
