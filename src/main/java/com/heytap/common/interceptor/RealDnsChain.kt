package com.heytap.common.interceptor

import com.heytap.common.bean.DnsRequest
import com.heytap.common.bean.DnsResponse
import java.net.UnknownHostException

/**
 * Runs [interceptors] from [index] on. Past the last one the chain answers with an empty result,
 * which tells the steps before it that nothing was found.
 */
class RealDnsChain(
    private val interceptors: List<ICommonInterceptor>,
    private val index: Int,
    private val request: DnsRequest
) : ICommonInterceptor.Chain {

    /** True when no step follows the current one. */
    fun isRoot(): Boolean = index + 1 >= interceptors.size

    override fun request(): DnsRequest = request

    @Throws(UnknownHostException::class)
    override fun proceed(request: DnsRequest): DnsResponse {
        if (index + 1 >= interceptors.size) {
            return DnsResponse.Builder(request).buildDnsResult()
        }
        return interceptors[index + 1].intercept(RealDnsChain(interceptors, index + 1, request))
    }

    /** Starts the chain at its first step. */
    @Throws(UnknownHostException::class)
    fun start(): DnsResponse {
        if (interceptors.isEmpty()) {
            return DnsResponse.Builder(request).buildDnsResult()
        }
        return interceptors[index].intercept(this)
    }
}
