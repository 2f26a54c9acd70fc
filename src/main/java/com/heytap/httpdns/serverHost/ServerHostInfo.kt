package com.heytap.httpdns.serverHost

/** A known address of the HTTP DNS service behind [presetHost], on one carrier. */
data class ServerHostInfo(
    var presetHost: String = "",
    var scheme: String = "http",
    var host: String = "",
    var port: Int = 0,
    var carrier: String = ""
) {
    fun url(): String = if (port > 0) "$scheme://$host:$port" else "$scheme://$host"
}
