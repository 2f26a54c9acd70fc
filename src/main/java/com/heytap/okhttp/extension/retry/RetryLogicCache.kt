/*
 * Hands out one RetryLogic per product id, held weakly so an unused instance can be collected and
 * is then rebuilt on the next get.
 */
package com.heytap.okhttp.extension.retry

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object RetryLogicCache {

    private val cache by lazy {
        // concurrency
        ConcurrentHashMap<String, WeakReference<RetryLogic>>()
    }

    @Synchronized
    fun get(productId: String): RetryLogic {
        if (productId.isNullOrBlank()) throw IllegalArgumentException("productId can not be blank!")
        var ref = cache[productId]
        if (ref != null) {
            var rule = ref.get()
            if (rule != null) {
                return rule
            }
        }

        // A fresh instance has no list until setCloudConfigCtrl is called on it.
        return RetryLogic().apply {
            cache[productId] = WeakReference(this)
        }
    }
}
