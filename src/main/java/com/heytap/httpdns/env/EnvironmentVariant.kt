package com.heytap.httpdns.env

/** The environment and the region (upper case, such as "CN") of the services used. */
data class EnvironmentVariant(val apiEnv: ApiEnv, val region: String) {
    fun isRegionCN(): Boolean = region.equals("CN", ignoreCase = true)
}
