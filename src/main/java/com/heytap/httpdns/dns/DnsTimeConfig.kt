/*
 * Holds connect, read and write timeouts, each defaulting to zero.
 */
package com.heytap.httpdns.dns

data class DnsTimeConfig @JvmOverloads  constructor(
    val connectTimeout: Long = 0,
    val readTimeout: Long = 0,
    val writeTimeout: Long = 0
)
