/*
 * Answers how many retries a host gets from entries pushed by cloud config; until
 * setCloudConfigCtrl's subscription delivers a list, isRetry returns 0.
 */
package com.heytap.okhttp.extension.retry

import com.heytap.nearx.cloudconfig.CloudConfigCtrl

class RetryLogic {
    private var list: List<RetryEntity>? = null

    @Volatile
    private var hasInit: Boolean = false

    /**
     * Uses the first entry whose retryUrl equals host and clamps its count to 0..2: "5" gives 2,
     * "-1" gives 0, and "abc" gives 1.
     */
    fun isRetry(host: String): Int {
        this.list?.forEach {
            if (it.retryUrl == host) {
                try {
                    val retryCount = it.retryCount.toInt()
                    if (retryCount < 0) {
                        return 0
                    }
                    return if (retryCount > 2) {
                        2
                    } else {
                        retryCount
                    }
                } catch (e: Exception) {
                    return 1
                }
            }
        }
        return 0
    }

    fun setCloudConfigCtrl(cloudConfigCtrl: CloudConfigCtrl) {
        // Only the first call subscribes; later or concurrent calls return once hasInit is set.
        if (!hasInit) {
            synchronized(this) {
                if (hasInit) {
                    return
                }
                hasInit = true
            }
        } else {
            return
        }
        cloudConfigCtrl.create(RetryUpdate::class.java).getUrlOb().subscribe {
            this.list = it
        }
    }
}
