package com.heytap.common.bean

import com.heytap.httpdns.dnsList.DnsIndex
import java.util.concurrent.ConcurrentHashMap

/**
 * One host lookup as it passes the lookup interceptors, which leave flags and values on it for the
 * ones after them.
 */
class DnsRequest(
    val dnsIndex: DnsIndex,
    val url: String,
    val isHttpRetry: Boolean
) {
    private val extras = ConcurrentHashMap<String, Any>()

    fun getBoolean(key: String, default: Boolean): Boolean = extras[key] as? Boolean ?: default

    fun putBoolean(key: String, value: Boolean) {
        extras[key] = value
    }

    fun putString(key: String, value: String) {
        extras[key] = value
    }
}
