package com.heytap.common.util

/**
 * Whether this process may use the network: the app declares INTERNET, so it always may.
 */
object NetAccessPermission {
    fun hasAccessNetPermission(): Boolean = true
}
