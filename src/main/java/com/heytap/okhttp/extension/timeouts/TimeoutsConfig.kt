/*
 * Declares the CallTimeoutsConfig cloud config of per-host connect, read and write timeouts. Its
 * holder, one per product from TimeoutsLogicCache, keeps the latest list in items once it has
 * subscribed.
 */
package com.heytap.okhttp.extension.timeouts

import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.anotation.FieldIndex
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.okhttp.extension.HeyConfig
import com.heytap.okhttp.extension.util.CloudConfigList
import com.heytap.okhttp.extension.util.ProductCache

/** The cloud config "CallTimeoutsConfig": call timeouts (milliseconds) per host. */
interface ITimeoutsUpdate {
    fun getTimeouts(): Observable<List<CallTimeouts>>
}

/**
 * Each property is bound to a config column by its FieldIndex. The timeouts are in milliseconds,
 * and each is 0 by default.
 */
data class CallTimeouts(
    @FieldIndex(index = 1) val host: String = "",
    @FieldIndex(index = 2) val connectTimeout: Int = 0,
    @FieldIndex(index = 3) val readTimeout: Int = 0,
    @FieldIndex(index = 4) val writeTimeout: Int = 0
)

class TimeoutsLogic : CloudConfigList<CallTimeouts>() {
    /**
     * Only the first call on a holder subscribes; later calls do nothing.
     */
    fun setCloudConfigCtrl(cloudConfigCtrl: CloudConfigCtrl, config: HeyConfig, logger: Logger) =
        subscribeOnce({ cloudConfigCtrl.create(ITimeoutsUpdate::class.java).getTimeouts() }, logger, "TimeoutsLogic")
}

object TimeoutsLogicCache {
    /**
     * Held weakly, so a holder that no caller keeps can be replaced by a new, unsubscribed one.
     */
    private val cache = ProductCache { TimeoutsLogic() }

    /**
     * Throws IllegalArgumentException for a blank product id.
     */
    fun get(productId: String): TimeoutsLogic = cache.get(productId)
}
