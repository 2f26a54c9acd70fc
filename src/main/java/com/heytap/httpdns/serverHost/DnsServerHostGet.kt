package com.heytap.httpdns.serverHost

import com.heytap.httpdns.env.EnvironmentVariant

/** The base URLs a request to the HTTP DNS service tries, in order. */
class DnsServerHostGet private constructor(private val hosts: () -> List<String>) {

    fun hosts(): List<String> = hosts.invoke()

    companion object {
        fun dnsServerHost(envVar: EnvironmentVariant, hostManager: ServerHostManager?): DnsServerHostGet =
            DnsServerHostGet { hostManager?.serverHosts() ?: listOf(ServerConstants.presetHost(envVar)) }
    }
}
