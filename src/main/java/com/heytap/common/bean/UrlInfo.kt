package com.heytap.common.bean

/**
 * The parts of a parsed URL.
 */
data class UrlInfo(
    val scheme: String,
    val username: String,
    val password: String,
    val host: String,
    val port: Int,
    val pathSegments: List<String>,
    val query: String?,
    val fragment: String?,
    val url: String
)
