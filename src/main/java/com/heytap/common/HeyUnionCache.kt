package com.heytap.common

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

/**
 * A memory cache of lists by key in front of a slower source (a database or preferences). A read
 * goes to memory first and loads from the source on a miss; saveInMem keeps a non-empty load in
 * memory. Each owner builds one per process with its IO executor.
 */
class HeyUnionCache<T> private constructor(val executor: ExecutorService) {

    private val memoryCache = MemoryCache<T>()

    fun memory(): MemoryCache<T> = memoryCache

    /** Loads from a database on a memory miss. */
    fun database(loader: () -> List<T>): Request = Request(loader)

    /** Loads from preferences on a memory miss. */
    fun preferences(loader: () -> List<T>): Request = Request(loader)

    inner class Request internal constructor(private val loader: () -> List<T>) {
        private var memKey: String? = null

        /** Keeps what [get] loads under [key]. */
        fun saveInMem(key: String): Request {
            memKey = key
            return this
        }

        fun get(): List<T> = get(memKey ?: "")

        fun get(key: String): List<T> {
            val cached = memoryCache.get(key)
            if (cached.isNotEmpty()) {
                return cached
            }
            val loaded = loader()
            if (memKey != null && loaded.isNotEmpty()) {
                memoryCache.put(key, loaded)
            }
            return loaded
        }
    }

    class MemoryCache<T> {
        private val map = ConcurrentHashMap<String, List<T>>()

        fun put(key: String, value: List<T>) {
            map[key] = value
        }

        /** An empty list when nothing is cached under [key]. */
        fun get(key: String): List<T> = map[key] ?: emptyList()

        fun remove(key: String) {
            map.remove(key)
        }

        fun contain(key: String): Boolean = map.containsKey(key)
    }

    companion object {
        fun <T> instance(executor: ExecutorService): HeyUnionCache<T> = HeyUnionCache(executor)
    }
}
