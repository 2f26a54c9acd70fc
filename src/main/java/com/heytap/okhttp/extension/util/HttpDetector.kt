/*
 * Returns one NetworkDetectorManager per product id, reusing the cached one while something else
 * still holds it strongly and building a new one after its weak reference clears.
 */
package com.heytap.okhttp.extension.util

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.http.detector.NetworkDetectorManager
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object HttpDetector {

  // One manager per product id, held weakly so unused managers can be collected
  private val cache by lazy { ConcurrentHashMap<String, WeakReference<NetworkDetectorManager>>() }

  fun create(context: Context,
    productId: String,
    cloudConfigCtrl: CloudConfigCtrl,
    threadPool: ExecutorService = Executors.newSingleThreadExecutor()
      ): NetworkDetectorManager {

    if (productId.isBlank()) throw IllegalArgumentException("productId can not be blank!")

    // Null covers both a missing entry and a manager that was already collected; either way a new
    // manager is built and replaces the stale entry below.
    var value = cache[productId]?.get()

    if (value != null) {
      return value
    }
    value = NetworkDetectorManager(context, productId, cloudConfigCtrl, threadPool)
    cache.put(productId, WeakReference(value))
    return value
  }
}
