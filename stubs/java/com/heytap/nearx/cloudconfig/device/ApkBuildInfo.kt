// Stands in for the build facts the vendor's cloud-config SDK sends: channel, build number, region.
package com.heytap.nearx.cloudconfig.device

data class ApkBuildInfo @JvmOverloads constructor(
    val channelId: String = "0",
    val buildNo: String = "0",
    val region: String = "CN"
)
