/*
 * Resolves a DNS request through the interceptor chain, falling back to the supplied lookup
 * function for a root RealDnsChain or for any unusable chain result. Results taken from the chain
 * are rebuilt with code 100, while fallback results carry code 101 and local DNS type addresses.
 */
package com.heytap.common.interceptor

import com.heytap.common.Logger
import com.heytap.common.bean.DnsRequest
import com.heytap.common.bean.DnsResponse
import com.heytap.common.bean.DnsType
import okhttp3.httpdns.IpInfo
import java.net.UnknownHostException

class RealDnsInterceptor(
        val lookup: (String) -> List<IpInfo>,
        val logger: Logger? = null
) : ICommonInterceptor {

    companion object {
        const val TAG = "RealDnsInterceptor"
    }

    @Throws(UnknownHostException::class)
    override fun intercept(chain: ICommonInterceptor.Chain): DnsResponse {

        val dnsRequest = chain.request()

        // On a root RealDnsChain, proceed is never called and the lookup answers directly.
        if (chain is RealDnsChain && chain.isRoot()) {
            return buildDefaultResult(dnsRequest)
        }

        val response = chain.proceed(dnsRequest)

        // A null or empty address list counts as failure even when isSuccess is true.
        if (response.ipInfoList.isNullOrEmpty() || !response.isSuccess()) {
            return buildDefaultResult(dnsRequest)
        }

        // Only the code is set here, so a caller can tell chain answers from fallback ones.
        return response.newBuilder()
                .code(100)
                .buildDnsResult()
    }

    private fun buildDefaultResult(dnRequest: DnsRequest): DnsResponse {
        logger?.d(TAG, "start use default local dns lookup ${dnRequest.dnsIndex.host}")

        val builder = DnsResponse.Builder(dnRequest)

        // Each address is rebuilt with dnsType TYPE_LOCAL. Nothing here catches a lookup
        // failure, so it reaches the caller, as @Throws declares.
        val ipInfoList = lookup.invoke(dnRequest.dnsIndex.host).map {
            return@map IpInfo(
                    host = dnRequest.dnsIndex.host,
                    dnsType = DnsType.TYPE_LOCAL.value(),
                    ip = it.ip
            ).apply {
                // The resolved addresses come straight from the lookup result.
                inetAddress = it.inetAddress
                inetAddressList = it.inetAddressList
            }.also { ipInfo ->
                logger?.d(TAG, "use default local dns lookup ${ipInfo.host}:$ipInfo")
            }
        }.toList()

        return builder.ipList(ipInfoList)
                .code(101)
                .buildDnsResult()
    }
}
