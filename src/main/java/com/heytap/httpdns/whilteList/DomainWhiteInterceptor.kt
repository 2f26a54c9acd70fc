/*
 * Marks each DNS lookup request with a boolean under HOST_IN_WHITE_LIST, telling whether
 * DomainWhiteLogic lists its host, then passes the request on.
 */
package com.heytap.httpdns.whilteList

import com.heytap.common.Logger
import com.heytap.common.bean.DnsResponse
import com.heytap.common.interceptor.ICommonInterceptor
import com.heytap.httpdns.env.DnsRequestConstant

/** Marks on each lookup whether its host is resolved through HTTP DNS. */
class DomainWhiteInterceptor(
    private val whiteLogic: DomainWhiteLogic,
    private val logger: Logger? = null
) : ICommonInterceptor {

    override fun intercept(chain: ICommonInterceptor.Chain): DnsResponse {
        val request = chain.request()
        val inWhiteList = whiteLogic.inDnList(request.dnsIndex.host)
        logger?.d("DomainWhiteInterceptor", "${request.dnsIndex.host} in white list: $inWhiteList")
        // The flag is set before proceed, so later interceptors in the chain can read it. The
        // match is an exact string comparison against both host sets.
        request.putBoolean(DnsRequestConstant.HOST_IN_WHITE_LIST, inWhiteList)
        return chain.proceed(request)
    }
}
