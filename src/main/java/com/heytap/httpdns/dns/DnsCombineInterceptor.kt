/*
 * Resolves a DNS request inside an interceptor chain. A forced-local flag or a positive forbid
 * check passes the request straight to the next interceptor. Otherwise, a whitelisted host with
 * HTTP DNS enabled goes through the combine lookup, and any other host uses the all-net HTTP DNS
 * list when that is enabled. A non-empty IP list ends the chain with a response coded 100, while a
 * null or empty list falls through to chain.proceed.
 */
package com.heytap.httpdns.dns

import com.heytap.common.Logger
import com.heytap.common.bean.DnsRequest
import com.heytap.common.bean.DnsResponse
import com.heytap.common.interceptor.ICommonInterceptor
import com.heytap.common.interceptor.IDnsInterceptor
import com.heytap.httpdns.allnetHttpDns.AllnetHttpDnsCallback
import com.heytap.httpdns.allnetHttpDns.AllnetHttpDnsLogic
import com.heytap.httpdns.env.DnsRequestConstant
import okhttp3.httpdns.IpInfo

class DnsCombineInterceptor(
    private val dnsCombineLogic: DnsCombineLogic,
    private val logger: Logger? = null,
    private val enableHttpDns: Boolean, //是否开启DnsCombine功能
    private val allNetHttpDnsEnable: Boolean,
    val extDnsCallback: AllnetHttpDnsCallback? = null
) : IDnsInterceptor {

    companion object {
        const val TAG = "DnsCombineInterceptor"
    }

    override fun intercept(chain: ICommonInterceptor.Chain): DnsResponse {
        val source = chain.request()
        var ipInfos: List<IpInfo>? = null
        //强制本地解析场景直接拒绝。key提供方扩展
        if (source.getBoolean(DnsRequestConstant.FORCE_LOCAL, false) || forbidHttpdns(
                source,
                extDnsCallback,
                dnsCombineLogic
            )
        ) {
            logger?.i(TAG, "domain force local dns")
            return chain.proceed(source);
        }

        //是否在白名单
        val domainInWhiteList =
            source.getBoolean(DnsRequestConstant.HOST_IN_WHITE_LIST, false)

        if (enableHttpDns && domainInWhiteList) {
            logger?.i(TAG, "enter domain unit and ipList")
            // combineLookup returns a pair: a non-null first is stored on the request as the
            // domain unit set, and second becomes the IP list.
            dnsCombineLogic.combineLookup(source.dnsIndex).apply {
                first?.let {
                    source.putString(DnsRequestConstant.DOMAIN_UNIT_SET, it)
                }
                ipInfos = second
            }
        } else if (allNetHttpDnsEnable) {
            logger?.i(TAG, "dns unit ignore,for not in white list enter all net dns")
            // The last argument is true only when the request is not an HTTP retry.
            ipInfos = AllnetHttpDnsLogic.getDnsList(source.dnsIndex.host, source.url, !source.isHttpRetry)
        } else {
            logger?.i(
                TAG,
                "dns unit ignore,for not in white list and allNetHttpDnsEnable=${allNetHttpDnsEnable} inWhite=${domainInWhiteList}"
            )
            ipInfos = emptyList()
        }
        // Null and empty lists both proceed down the chain, so the emptyList from the final else
        // branch always defers to the next interceptor.
        return if (ipInfos.isNullOrEmpty()) {
            //走next()责任链，会进入兜底拦截器，走解析法;(禁解析yes)
            chain.proceed(source)
        } else {
            //直接返回，不需要再走兜底(兜底就是直接本地解析)
            DnsResponse.Builder(chain.request())
                .ipList(ipInfos!!.toList())
                .code(100)
                .buildDnsResult();
        }
    }

    fun forbidHttpdns(
        source: DnsRequest,
        extDnsCallback: AllnetHttpDnsCallback?,
        dnsCombineLogic: DnsCombineLogic
    ): Boolean {
        // A supplied external callback fully replaces the AllnetHttpDnsLogic check; both receive
        // the device context, host, port and URL.
        if(extDnsCallback!=null){
            return extDnsCallback.forbidHttpdns(dnsCombineLogic.deviceResource.context,source.dnsIndex.host,source.dnsIndex.port,source.url)
        }
        return AllnetHttpDnsLogic.forbidHttpdns(dnsCombineLogic.deviceResource.context,source.dnsIndex.host,source.dnsIndex.port,source.url)
    }
}
