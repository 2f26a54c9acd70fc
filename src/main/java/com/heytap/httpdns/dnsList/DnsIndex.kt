/*
 * Keys a DNS lookup by host, with optional port, tags, dnUnit and carrier.
 */
package com.heytap.httpdns.dnsList

data class DnsIndex constructor(
    val host: String,
    val port: Int? = null,
    val tags: HashMap<String, String>? = null,
    var dnUnit: String? = null,
    var carrier: String? = null
)
