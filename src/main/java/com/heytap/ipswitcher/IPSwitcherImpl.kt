/*
 * Implements IPSwitcher by keeping the attached host-strategy config and the HeyCenter in volatile
 * fields. addInterceptor registers a StrategyInterceptor that is given this instance. Until attach
 * runs, dnsStrategy returns an empty name and ipWeight returns 0.
 */
package com.heytap.ipswitcher

import com.heytap.ipswitcher.config.HostConfigCache
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

class IPSwitcherImpl : IPSwitcher {

    /**
     * Volatile so that a config set by attach is seen by lookups running on other threads.
     */
    @Volatile
    private var config: IPSwitcher.IConfig? = null

    @Volatile
    private var heyCenter: HeyCenter? = null

    override fun addInterceptor(heyCenter: HeyCenter) {
        this.heyCenter = heyCenter
        heyCenter.addInterceptors(StrategyInterceptor(this, heyCenter.logger))
    }

    override fun attach(cloudConfigCtrl: CloudConfigCtrl, heyCenter: HeyCenter, productId: String) {
        this.heyCenter = heyCenter
        config = HostConfigCache.get(productId, heyCenter, cloudConfigCtrl).also { it.setCloudConfigCtrl() }
    }

    /** The strategy name of [host]; empty until a cloud config is attached. */
    fun dnsStrategy(host: String): String = config?.getStrategyByHost(host, false) ?: ""

    /**
     * Weight 0 when no config is attached.
     */
    fun ipWeight(ip: String): Int = config?.ipWeight(ip) ?: 0

    /**
     * Null until addInterceptor or attach has stored a HeyCenter.
     */
    fun statHelper(): HttpStatHelper? = heyCenter?.getComponent(HttpStatHelper::class.java)
}
