/*
 * Maps each host to a domain unit set string for the current aug value, keeping entries in a cache
 * shared by every instance and persisted through the DNS database helper. directSave writes one
 * entity to memory and the database. getDnUnitLocal reads database rows matching the current aug
 * and adg through the cache and keeps the result in memory. Every key comes from createCacheKey,
 * so entries change whenever dnsConfig.aug() changes.
 */
package com.heytap.httpdns.domainUnit

import com.heytap.common.HeyUnionCache
import com.heytap.common.Logger
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.concurrent.ExecutorService

class DomainUnitLogic(
    val dnsConfig: HttpDnsConfig,
    val deviceResource: DeviceResource,
    val databaseHelper: HttpDnsDao,
    val statHelper: HttpStatHelper?
) {
    private val logger: Logger by lazy { deviceResource.logger }

    /**
     * Every DomainUnitLogic shares this cache, and only the executor from the first call to
     * getCacheInstance is used.
     */
    val cache: HeyUnionCache<DomainUnitEntity> by lazy {
        DomainUnitLogic.getCacheInstance(
            deviceResource.ioExecutor
        )
    }

    companion object {
        @Volatile
        private var SINGLE_CACHE: HeyUnionCache<DomainUnitEntity>? = null
        private var TAG = "DnUnitLogic"
        private var ANONYMOUS_AUG = "-1"
        var DISABLE_DN_UNITSET_VALUE = "special-null-set"
            private set

        /**
         * Double-checked locking on the class, with SINGLE_CACHE marked volatile, so concurrent
         * first calls still build only one cache.
         */
        fun getCacheInstance(executor: ExecutorService): HeyUnionCache<DomainUnitEntity> {
            if (SINGLE_CACHE == null) {
                synchronized(DomainUnitLogic::class.java) {
                    if (SINGLE_CACHE == null) {
                        SINGLE_CACHE = HeyUnionCache.instance(executor)
                    }
                }
            }
            return SINGLE_CACHE!!
        }
    }

    /**
     * Removes only the memory entry for the current aug, not the database row.
     */
    private fun remove(host: String) {
        val key = createCacheKey(host)
        cache.memory().remove(key)
    }

    // A blank aug is keyed as the anonymous aug
    fun createCacheKey(host: String): String {
        val aug = dnsConfig.aug()
        // For example, host a.com with aug x gives a.com#x, and with a blank aug gives a.com#-1.
        return host + "#" + (if (aug.isBlank()) ANONYMOUS_AUG else aug)
    }

    fun directSave(
        host: String,
        dnUnitSet: String,
        expiredTime: Long,
        type: String,
        sync: Boolean
    ): Boolean {
        // Empty input changes nothing. expiredTime and type are only logged.
        if (host.isEmpty() || dnUnitSet.isEmpty()) return false
        logger.i(
            TAG,
            "directSave. host:$host, dnUnitSet:$dnUnitSet, expiredTime:$expiredTime,type:$type , sync:$sync"
        )
        val saveEntity = DomainUnitEntity(dnUnitSet, 0L, host)
        val cacheKey = createCacheKey(host)
        saveEntity.aug = dnsConfig.aug()
        saveEntity.adg = deviceResource.deviceInfo.adg()
        // Replaces any earlier memory entry for this key with a single-entity list.
        cache.memory().put(cacheKey, listOf(saveEntity))
        databaseHelper.updateDnUnitSet(saveEntity)
        return true
    }

    fun getDnUnitLocal(host: String): String? {
        val cacheKey = createCacheKey(host)
        return cache.database {
            val aug = dnsConfig.aug()
            // Rows must match the raw aug, so a blank aug here matches rows stored with that blank
            // value, not "-1". The result is null when no row matches both aug and adg.
            databaseHelper.getDnUnitSet(host).filter { item -> item.aug == aug }.filter { item -> item.adg == deviceResource.deviceInfo.adg() }
        }
            .saveInMem(cacheKey).get().firstOrNull()?.dnUnitSet
    }

    private fun contain(host: String): Boolean {
        val cacheKey = createCacheKey(host)
        return cache.memory().contain(cacheKey)
    }
}
