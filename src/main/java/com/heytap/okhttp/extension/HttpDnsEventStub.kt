/*
 * Registers itself on construction through GlobalDnsEventDispatcher.registerWeakListener. Each
 * IP-list, white-list or unit change passes the affected host, or every listed host, to
 * client.j().f. The ips and dnUnit values are not used.
 */
package com.heytap.okhttp.extension

import com.heytap.common.iinterface.DnsEventListener
import com.heytap.httpdns.GlobalDnsEventDispatcher

import okhttp3.OkHttpClient

class HttpDnsEventStub constructor(val client: OkHttpClient) : DnsEventListener {
    init {
        GlobalDnsEventDispatcher.registerWeakListener(this)
    }
    override fun notifyIPListChange(host: String, ips: MutableList<String>) {
        client.j().f(host)
    }

    override fun notifyWhiteListChange(hosts: MutableList<String>) {
        hosts.forEach {
            client.j().f(it)
        }
    }

    override fun notifyDnUnitChange(host: String, dnUnit: String) {
        client.j().f(host)
    }
}
