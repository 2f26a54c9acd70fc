package com.heytap.httpdns.serverHost

import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.EnvironmentVariant
import java.util.Locale

object ServerConstants {

    object HttpDnsPath {
        /** Domain unit set and addresses of one host: line 1 the set, then "ip,ttl,weight,..." lines. */
        const val GET_SET_AND_IP = "/v2/dnsAndSet"

        /** The hosts resolved through HTTP DNS, one per line. */
        const val GET_WHITE_LIST = "/v2/whiteList"

        /** All-net lookup of one host: "ip,ttl" lines. */
        const val GET_ALLNET_IP = "/v2/allnet"
    }

    /** The development service runs on this machine, on the port stored under httpdns_debug_port. */
    const val DEV_HOST = "http://localhost"

    const val DEV_DEFAULT_PORT = 8080

    /** The service host of a test or release environment in a region. */
    fun presetHost(env: EnvironmentVariant): String {
        val region = env.region.lowercase(Locale.US)
        return when (env.apiEnv) {
            ApiEnv.DEV -> DEV_HOST
            ApiEnv.TEST -> "https://httpdns-test-$region.assistance.example"
            ApiEnv.RELEASE -> "https://httpdns-$region.assistance.example"
        }
    }
}
