package com.heytap.httpdns.serverHost

import com.heytap.common.util.default
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvironmentVariant
import com.heytap.httpdns.env.HeaderField
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

/**
 * Knows where the HTTP DNS service is: its preset host for the environment (in development, this
 * machine on the stored debug port) and the addresses of it stored for the current carrier.
 */
class ServerHostManager(
    val envVar: EnvironmentVariant,
    val httpDnsConfig: HttpDnsConfig,
    val deviceResource: DeviceResource,
    val dnsDao: HttpDnsDao,
    val statHelper: HttpStatHelper?
) {
    fun presetHost(): String {
        val host = ServerConstants.presetHost(envVar)
        if (envVar.apiEnv != ApiEnv.DEV) return host
        val port = deviceResource.spConfig.getInt(HeaderField.HTTP_DNS_SERVER_PORT_DEBUG, ServerConstants.DEV_DEFAULT_PORT)
        return "$host:$port"
    }

    /** Base URLs to try in order: stored addresses of the service first, then its preset host. */
    fun serverHosts(): List<String> {
        val preset = presetHost()
        val carrier = deviceResource.deviceInfo.carrierName.default()
        val stored = dnsDao.queryServerListByHost(preset).orEmpty()
            .filter { it.carrier == carrier }
            .map { it.url() }
        return stored + preset
    }
}
