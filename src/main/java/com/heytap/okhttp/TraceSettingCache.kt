/*
 * Keeps one TraceSettingStore per productId behind a weak reference, so a store with no other
 * holders can be collected and is then rebuilt on the next get.
 */
package com.heytap.okhttp

import com.heytap.common.Logger
import com.heytap.okhttp.trace.TraceSettingStore

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object TraceSettingCache {
    private val cache by lazy {
        ConcurrentHashMap<String, WeakReference<TraceSettingStore>>()
    }

    /**
     * Synchronized so two callers asking for the same id cannot both miss and put separate stores.
     */
    @Synchronized
    fun get(productId: String, logger: Logger?): TraceSettingStore {
        if (productId.isBlank()) {
            throw IllegalArgumentException("productId can not be blank!")
        }
        var settingStore: TraceSettingStore? = null
        cache[productId]?.let {
            settingStore = it.get()
        }
        // Null both when the id is absent and when its store was collected. A cached store keeps
        // the logger it was built with, and later loggers are ignored.
        if (settingStore == null) {
            settingStore = TraceSettingStore(logger)
            cache[productId] = WeakReference<TraceSettingStore>(settingStore)
        }
        return settingStore!!
    }
}
