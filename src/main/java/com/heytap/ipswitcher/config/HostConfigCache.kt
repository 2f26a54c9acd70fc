/*
 * Keeps one HostConfigManager per product id, held through weak references, so an unused manager
 * can be collected and is rebuilt on the next get.
 */
package com.heytap.ipswitcher.config

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * 拥有缓存作用的配置管理类
 *
 */
object HostConfigCache {

    private val cache: ConcurrentHashMap<String, WeakReference<HostConfigManager>> by lazy {
        ConcurrentHashMap<String, WeakReference<HostConfigManager>>()
    }

    internal fun get(
        productId: String,
        heyCenter: HeyCenter,
        cloudConfigCtrl: CloudConfigCtrl
    ): HostConfigManager {
        if (productId.isBlank()) {
            throw IllegalArgumentException("productId can not be blank!")
        }
        // On a cache hit the passed heyCenter and cloudConfigCtrl are ignored; a cleared reference
        // falls through and its entry is replaced.
        var manager = cache[productId]?.get()
        if (manager != null) {
            return manager
        }
        manager = HostConfigManager(heyCenter, cloudConfigCtrl)
        cache[productId] = WeakReference(manager)
        return manager
    }

}
