package com.heytap.httpdns.domainUnit

/**
 * The domain unit set the HTTP DNS service gave a host, for one app user group (aug) and device
 * group (adg).
 */
data class DomainUnitEntity(
    var dnUnitSet: String? = null,
    var expiredTime: Long = 0L,
    var host: String = "",
    var aug: String = "",
    var adg: String = ""
)
