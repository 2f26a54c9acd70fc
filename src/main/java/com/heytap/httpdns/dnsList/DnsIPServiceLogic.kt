/*
 * Looks up HTTP-type address info for a host through one cache shared by every instance, keyed by
 * host, carrier name and the config's aug value. getLocalAddressInfo queries the database, keeps
 * the result in memory under that key and returns its first entry or null.
 */
package com.heytap.httpdns.dnsList

import com.heytap.common.HeyUnionCache
import com.heytap.common.bean.DnsType
import com.heytap.common.util.default
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.HttpDnsConfig
import java.util.concurrent.ExecutorService

class DnsIPServiceLogic(val dnsConfig: HttpDnsConfig, val deviceResource: DeviceResource, val database: HttpDnsDao) {

    companion object {

        @Volatile
        private var SINGLE_CACHE: HeyUnionCache<AddressInfo>? = null

        /**
         * Double-checked locking on a volatile field creates the shared cache once, so any
         * executor passed by later callers is ignored.
         */
        fun getCacheInstance(executor: ExecutorService): HeyUnionCache<AddressInfo> {
            if (SINGLE_CACHE == null) {
                synchronized(DnsIPServiceLogic::class.java) {
                    if (SINGLE_CACHE == null) {
                        SINGLE_CACHE = HeyUnionCache.instance(executor)
                    }
                }
            }
            return SINGLE_CACHE!!
        }
    }

    val cache: HeyUnionCache<AddressInfo> by lazy {
        getCacheInstance(deviceResource.ioExecutor)
    }

    private val deviceInfo by lazy {
        deviceResource.deviceInfo
    }

    fun createCacheKey(host: String, carrier: String?): String {
        val aug = dnsConfig.aug().run {
            // A blank aug becomes "-1": host "a.com", carrier "X" and a blank aug give the key
            // "a.comX-1", and a null carrier is concatenated as "null".
            if (isBlank()) "-1" else this
        }
        return "$host" + carrier + aug
    }


    fun getLocalAddressInfo(host: String): AddressInfo? {
        val carrier = deviceInfo.carrierName
        val cacheKey = createCacheKey(host, carrier)
        return cache.database {
            database.queryAddressInfoList(
                host,
                 DnsType.TYPE_HTTP,
                carrier.default()
            )?.let { listOf(it) } ?: emptyList()
        }.saveInMem(cacheKey).get().firstOrNull()
    }
}
