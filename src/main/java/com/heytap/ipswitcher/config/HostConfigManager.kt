/*
 * Maps hosts to IP strategy names loaded from stored host configs and tracks a weight per IP and
 * carrier that drops with each failure. setCloudConfigCtrl must run to subscribe to the stored
 * configs; until its callback fills domainMap, every lookup answers default. A refreshStrategy
 * call made before then only sets a flag, and the callback runs the deferred refresh once data
 * arrives.
 */
package com.heytap.ipswitcher.config

import com.heytap.common.Logger
import com.heytap.common.iinterface.IDevice
import com.heytap.common.util.default
import com.heytap.ipswitcher.IPSwitcher
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.taphttp.core.HeyCenter
import java.util.concurrent.ConcurrentHashMap

class HostConfigManager(
    val heyCenter: HeyCenter,
    val cloudConfigCtrl: CloudConfigCtrl
) :
    IPSwitcher.IConfig {


    /**
     * Checked again under the lock in setCloudConfigCtrl, so the config subscription is made at
     * most once per instance.
     */
    @Volatile
    private var hasInit: Boolean = false

    /**
     * Set when a refresh was asked for while domainMap was empty; read by the load callback.
     */
    private var isSyncStrategy: Boolean = false

    private val TAG = "HostConfigManager"


    private val logger: Logger by lazy {
        heyCenter.logger
    }

    private val hostService: HostService by lazy {
        cloudConfigCtrl.create(HostService::class.java)
    }

    private var domainMap = ConcurrentHashMap<String, String>()

    private val ipWeightMap: MutableMap<Pair<String, String>, Float> = mutableMapOf()

    fun setCloudConfigCtrl() {
        if (!hasInit) {
            synchronized(this) {
                if (hasInit) {
                    return
                }
                hasInit = true
            }
            logger.d(TAG, "load ip strategy configs from db..")
            hostService
                .allHostStrategyConfig
                .observeOn(Scheduler.io())
                .subscribe { localStrategyList ->
                    if (localStrategyList.isEmpty()) {
                        return@subscribe
                    }
                    localStrategyList.forEach {
                        domainMap[it.host] = it.strategy
                    }
                    logger.i(TAG, "list of strategy is $domainMap")
                    if (isSyncStrategy) {
                        refreshStrategy()
                    }
                }
        }
    }

    override fun getStrategyByHost(host: String, forceRefresh: Boolean): String {
        if (host.isBlank()) {
            return "default"
        }
        //强制刷新策略
        if (forceRefresh) {
            refreshStrategy()
        }
        // Blank and unknown hosts both map to default; a forced refresh starts before the lookup,
        // but the lookup reads domainMap as it is now.
        return domainMap[host] ?: "default"
    }


    /**
     * The carrier name is part of the key, so the same IP keeps a separate weight per carrier.
     */
    private fun key(ip: String): Pair<String, String> {
        val carrierName = heyCenter.getComponent(IDevice::class.java)?.carrierName
        return Pair(ip, carrierName.default())
    }

    override fun ipWeight(ip: String): Int {
        val key = key(ip)
        // Truncated toward zero: one failure gives -0.3, read as 0; four give -1.2, read as -1.
        return synchronized(ipWeightMap) {
            (if (ipWeightMap.containsKey(key)) ipWeightMap[key] ?: 0f else 0f).toInt()
        }
    }

    override fun markIpFailed(ip: String) {
        val key = key(ip)
        synchronized(ipWeightMap) {
            val value = if (ipWeightMap.containsKey(key)) ipWeightMap[key] ?: 0f else 0f
            ipWeightMap[key] = value - 0.3f
        }
    }

    /**
     * Returns false and defers while nothing is loaded; otherwise clears the flag and asks
     * cloudConfigCtrl to check for updates.
     */
    override fun refreshStrategy(): Boolean {
        if (domainMap.isEmpty()) {
            isSyncStrategy = true
            return false
        }
        logger.d(TAG, "sync local hosts ip strategy..")
        isSyncStrategy = false
        cloudConfigCtrl.checkUpdate()
        return true
    }

    fun clearStrategies() {

    }

    fun productVersion(): Pair<String, Int> {
        return cloudConfigCtrl.productVersion()
    }

    fun onProductVersionUpdated(version: Int) {
        cloudConfigCtrl.notifyProductUpdated(version)
    }
}
