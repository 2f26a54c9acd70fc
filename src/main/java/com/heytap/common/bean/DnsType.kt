package com.heytap.common.bean

/**
 * Where an address came from: the system resolver, the HTTP DNS service, or the all-net HTTP DNS.
 */
enum class DnsType(private val value: Int) {
    TYPE_LOCAL(0),
    TYPE_HTTP(1),
    TYPE_HTTP_ALLNET(2);

    fun value(): Int = value

    companion object {
        /** Unknown values count as local. */
        fun typeOf(value: Int): DnsType = values().firstOrNull { it.value == value } ?: TYPE_LOCAL
    }
}
