package com.heytap.common.interceptor

import com.heytap.common.bean.DnsRequest
import com.heytap.common.bean.DnsResponse
import java.net.UnknownHostException

/**
 * One step of a host lookup chain: it may answer at once, or pass the request on and work on the
 * answer of the steps after it.
 */
interface ICommonInterceptor {
    @Throws(UnknownHostException::class)
    fun intercept(chain: Chain): DnsResponse

    interface Chain {
        fun request(): DnsRequest

        @Throws(UnknownHostException::class)
        fun proceed(request: DnsRequest): DnsResponse
    }
}
