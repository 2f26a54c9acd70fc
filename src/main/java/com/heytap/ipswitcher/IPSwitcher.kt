package com.heytap.ipswitcher

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * Picks, per host, which addresses of a lookup are used (IPv4, IPv6 or both, in which order) from
 * the host strategies the cloud config hands out, and lowers the weight of addresses that failed.
 */
interface IPSwitcher {

    /** The host strategies and address weights. */
    interface IConfig {
        /** The strategy name of [host], "default" when none is configured. */
        fun getStrategyByHost(host: String, forceRefresh: Boolean): String

        fun ipWeight(ip: String): Int

        fun markIpFailed(ip: String)

        /** Asks the cloud config for new strategies; false when none are loaded to refresh yet. */
        fun refreshStrategy(): Boolean
    }

    /** Puts the strategy step into the lookups of [heyCenter]. */
    fun addInterceptor(heyCenter: HeyCenter)

    /** Takes the host strategies of product [productId] from [cloudConfigCtrl]. */
    fun attach(cloudConfigCtrl: CloudConfigCtrl, heyCenter: HeyCenter, productId: String)

    companion object {
        fun create(): IPSwitcher = IPSwitcherImpl()
    }
}
