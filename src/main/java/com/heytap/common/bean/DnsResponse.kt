package com.heytap.common.bean

import okhttp3.httpdns.IpInfo

/**
 * The result of a lookup chain: the addresses found, a code telling where they came from (100 from
 * the chain, 101 from the local fallback, 120 when no strategy or address matched) and an
 * attached object such as the IP strategy used.
 */
class DnsResponse private constructor(
    val request: DnsRequest,
    val code: Int,
    val ipInfoList: List<IpInfo>?,
    val obj: Any?
) {
    /** The addresses, or an empty list. */
    fun ipInfoList(): List<IpInfo> = ipInfoList ?: emptyList()

    fun isSuccess(): Boolean = code in 100..199 && !ipInfoList.isNullOrEmpty()

    fun newBuilder(): Builder = Builder(request).code(code).ipList(ipInfoList).obj(obj)

    class Builder(private val request: DnsRequest) {
        private var code: Int = 0
        private var ipList: List<IpInfo>? = null
        private var obj: Any? = null

        fun code(code: Int): Builder = apply { this.code = code }

        fun ipList(list: List<IpInfo>?): Builder = apply { ipList = list?.toMutableList() }

        fun obj(obj: Any?): Builder = apply { this.obj = obj }

        /** A lookup result. */
        fun buildDnsResult(): DnsResponse = DnsResponse(request, code, ipList, obj)

        /** A result after an IP strategy filtered the addresses. */
        fun buildIpResult(): DnsResponse = DnsResponse(request, code, ipList, obj)
    }
}
