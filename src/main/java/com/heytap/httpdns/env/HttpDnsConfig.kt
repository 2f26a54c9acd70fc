package com.heytap.httpdns.env

import java.util.Locale

/**
 * HTTP DNS settings: whether it is on, the region, the hosts always resolved through it
 * ([innerWhiteList]), whether domain unit sets are used, and the app user group ([aug]) sent with
 * lookups.
 */
data class HttpDnsConfig @JvmOverloads constructor(
    val enableHttpDns: Boolean = false,
    val region: String = "CN",
    val appVersion: String = "",
    val innerWhiteList: List<String> = emptyList(),
    val isEnableDnUnitSet: Boolean = true,
    private val appUserGroup: String = ""
) {
    val regionUpper: String
        get() = region.uppercase(Locale.US)

    fun aug(): String = appUserGroup
}
