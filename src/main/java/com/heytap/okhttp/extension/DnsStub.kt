/*
 * Wraps an okhttp Dns so lookups go through HeyCenter when one is given, and straight to the
 * wrapped Dns otherwise. attachBeforeLookup sets the per-lookup port, retry flag and url, lookup
 * reads them and records the resolved type, and detachAfterLookup restores the defaults. Those
 * calls are meant to bracket each lookup on the shared instance. After a connection attempt,
 * reportConnectResult hands the route's outcome to the HttpDns component.
 */
package com.heytap.okhttp.extension

import com.heytap.common.bean.DnsType
import com.heytap.common.iinterface.HttpDns
import com.heytap.common.util.default
import com.heytap.httpdns.ConnectResult
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.util.RequestExtFunc

import okhttp3.Dns
import okhttp3.Route

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArrayList

import okhttp3.Request
import okhttp3.httpdns.IpInfo

class DnsStub(val heyCenter: HeyCenter?, val dns: Dns) : Dns {
    companion object {
        const val TAG = "DnsStub"

        @JvmStatic
        fun newInstance(dns: Dns, heyCenter: HeyCenter?): Dns {
            // Unwraps an existing stub so stubs never nest. The new stub keeps the inner Dns and
            // takes the new heyCenter.
            return if (dns is DnsStub) {
                DnsStub(heyCenter, dns.dns)
            } else {
                DnsStub(heyCenter, dns)
            }
        }
    }

    private var socketPort: Int = 80
    private var dnsType: Int = 0
    private var retryRequest: Boolean = false
    private var url: String = ""

    /**
     * With a null request, url and retryRequest keep whatever values they already had.
     */
    fun attachBeforeLookup(socketPort:  Int, request: Request? = null) {
        this.socketPort = socketPort
        this.dnsType = DnsType.TYPE_LOCAL.value()
        request?.let {
            url = it.url().toString()
            retryRequest = with(RequestExtFunc) { it.getRetryStatus() }
        }
    }

    fun detachAfterLookup() {
        dnsType = DnsType.TYPE_LOCAL.value()
        socketPort = 80
        retryRequest = false
        url = ""
    }

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        return if (heyCenter == null) {
            dns.lookup(hostname)
        } else {
            // resolves through the wrapped dns, each address as a local-type IpInfo
            val ipList = heyCenter.lookup(
                hostname, socketPort, retryRequest, url
            ) {
                // Fallback resolver handed to HeyCenter, turning each address from the wrapped Dns
                // into its own single-address entry.
                dns.lookup(it).map { address ->
                    IpInfo(
                        hostname,
                        dnsType = DnsType.TYPE_LOCAL.value(),
                        inetAddress = address,
                        inetAddressList = CopyOnWriteArrayList<InetAddress>().apply {
                            add(
                                address
                            )
                        }
                    )
                }
            }
            // An empty or null result yields an empty list rather than an UnknownHostException.
            if (ipList.isNullOrEmpty()) {
                heyCenter.logger.e(TAG, "hey dns lookup is empty")
                ArrayList()
            } else {
                // Only the last entry's type is kept. For example, entries of types A then B
                // record B.
                dnsType = ipList.lastOrNull()?.dnsType ?: DnsType.TYPE_LOCAL.value()
                val addressList = ArrayList<InetAddress>()
                // Flattens each entry's address list in order. Entries whose list is null
                // contribute nothing.
                ipList.forEach {
                    it.inetAddressList?.forEach { address ->
                        addressList.add(address)
                    }
                }
                addressList
            }
        }
    }

    fun reportConnectResult(route: Route, result: ConnectResult) {
        val url = route.address().url()
        val socketAddress = route.socketAddress()
        // Empty string when the socket address is unresolved.
        val ip = socketAddress.address?.hostAddress ?: ""
        val port = route.socketAddress().port
        heyCenter?.getComponent(HttpDns::class.java)?.reportConnectResult(
            url.toString(), ip, port, result.tlsSucc,
            result.socketSucc,
            result.msg.default()
        )
    }

    /**
     * Returns the type from the most recent lookup until detachAfterLookup resets it to local.
     */
    fun dnsLookupType(): Int {
        return dnsType
    }
}
