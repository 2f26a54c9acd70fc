/*
 * Applies a per-host IP strategy to DNS results after the rest of the chain has resolved them.
 * intercept asks the switcher for the host's strategy name and builds an IPStrategy from it. It
 * weights the returned IPs through the switcher's ipWeight lookup, then runs them through filter,
 * which keeps only the entries whose addresses survive the strategy. The response is rebuilt with
 * a status code, the strategy and the filtered list.
 */
package com.heytap.ipswitcher

import com.heytap.common.Logger
import com.heytap.common.bean.DnsResponse
import com.heytap.common.interceptor.ICommonInterceptor
import com.heytap.common.util.randomWeight
import com.heytap.ipswitcher.strategy.IPStrategy
import okhttp3.httpdns.IpInfo
import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArrayList

/**
 *
 * 拦截器
 *
 */
class StrategyInterceptor(
    val ipSwitcherCenter: IPSwitcherImpl,
    val logger: Logger? = null
) :
    ICommonInterceptor {

    private val TAG = "StrategyInterceptor"

    /**
     * Status code set when the strategy name is empty or no usable address remains; otherwise
     * intercept keeps 100.
     */
    private val CODE_UNMATCH_STRATEGY = 120


    /**
     * Field-by-field copy, so filter can replace the address list without touching the entries of
     * the downstream response; inetAddressList and inetAddress are not passed here and are set by
     * the caller.
     */
    private fun copy(info: IpInfo): IpInfo {
        return IpInfo(
            host = info.host,
            dnsType = info.dnsType,
            ttl = info.ttl,
            carrier = info.carrier,
            ip = info.ip,
            port = info.port,
            weight = info.weight,
            dnUnitSet = info.dnUnitSet,
            failCount = info.failCount,
            failTime = info.failTime,
            failMsg = info.failMsg,
            expire = info.expire)
    }

    /**
     * 按照给定的Strategy过滤返回ip池
     */
    private fun filter(addresses: List<IpInfo>, ipStrategy: IPStrategy): List<IpInfo> {
        val ipList = arrayListOf<IpInfo>()
        addresses.forEach { info ->
            val inetAddressList =
                info.inetAddressList

            if (inetAddressList != null) {
                val filterAddressList = ipStrategy.filterAddressList(inetAddressList)

                // Entries whose strategy result is null or empty are dropped. Example: addresses
                // [a, b] filtered to [b] give a copy with list [b] and inetAddress b.
                filterAddressList.let {
                    //clone it
                    if (!it.isNullOrEmpty()) {
                        copy(info).apply {
                            this.inetAddressList = CopyOnWriteArrayList(it)
                            inetAddress = it.first()
                            ipList.add(this)
                        }
                    }
                }
            }
        }
        return ipList
    }

    @Throws(UnknownHostException::class)
    override fun intercept(chain: ICommonInterceptor.Chain): DnsResponse {
        val request = chain.request()
        // The request is proceeded first, so the strategy works on the IPs resolved further down
        // the chain.
        val response = chain.proceed(request = request)
        val strategyName = ipSwitcherCenter.dnsStrategy(host = request.dnsIndex.host)
        var codeOfStrategy = 100
        if (strategyName.isEmpty()) {
            codeOfStrategy = CODE_UNMATCH_STRATEGY
            ipSwitcherCenter.statHelper()
                ?.onEvent("strategy_unknown", "host" to request.dnsIndex.host, "strategy" to strategyName)
        }
        // A strategy is still created from an empty name, so filter runs even when no strategy
        // matched.
        val ipStrategy = IPStrategy.Factory.createStrategy(strategyName)
        val errMsg = if (codeOfStrategy == CODE_UNMATCH_STRATEGY) ",strategy miss match" else " "
        logger?.d(TAG, "the strategy of host ${request.dnsIndex.host} is $strategyName $errMsg")
        val orEmptyIPList = response.ipInfoList()
        // An empty result skips weighting; filter then returns nothing, so the strategy_missed
        // event below also fires.
        if (orEmptyIPList.isNullOrEmpty()) {
            codeOfStrategy = CODE_UNMATCH_STRATEGY
            logger?.d(TAG, "unavailable host:${request.dnsIndex.host}, cannot get any ip address")
        } else {
            //随机
            logger?.d(TAG, "before random weight: $orEmptyIPList")
            orEmptyIPList.randomWeight(ipWeight = ipSwitcherCenter::ipWeight)
            logger?.d(TAG, "after random weight: $orEmptyIPList")
        }
        val ipList = filter(orEmptyIPList, ipStrategy).toList()
        if (ipList.isEmpty()) {
            codeOfStrategy = CODE_UNMATCH_STRATEGY
            logger?.d(TAG, "unavailable host:${request.dnsIndex.host}, cannot get any ip address")
            ipSwitcherCenter.statHelper()
                ?.onEvent("strategy_missed", "host" to request.dnsIndex.host, "strategy" to strategyName)
        }
        return response.newBuilder().code(code = codeOfStrategy).obj(ipStrategy).ipList(ipList).buildIpResult()
    }

}
