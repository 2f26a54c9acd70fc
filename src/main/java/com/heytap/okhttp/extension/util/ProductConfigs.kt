package com.heytap.okhttp.extension.util

import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.observable.Observable
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * The latest list of one cloud config, taken from the first observable it is given (later calls
 * are ignored), with an action run on each new list.
 */
open class CloudConfigList<T> {
    @Volatile
    var items: List<T> = emptyList()
        private set

    @Volatile
    private var hasInit = false

    protected fun subscribeOnce(
        observable: () -> Observable<List<T>>,
        logger: Logger?,
        tag: String,
        onUpdate: (List<T>) -> Unit = {}
    ) {
        synchronized(this) {
            if (hasInit) return
            hasInit = true
        }
        observable().subscribe {
            items = it
            logger?.d(tag, "config updated: $it")
            onUpdate(it)
        }
    }
}

/**
 * One instance per product id, held weakly: once callers drop it, the next get builds a fresh one.
 */
class ProductCache<T : Any>(private val create: () -> T) {
    private val cache = ConcurrentHashMap<String, WeakReference<T>>()

    fun get(productId: String): T {
        if (productId.isBlank()) throw IllegalArgumentException("productId can not be blank!")
        cache[productId]?.get()?.let { return it }
        return create().also { cache[productId] = WeakReference(it) }
    }
}
