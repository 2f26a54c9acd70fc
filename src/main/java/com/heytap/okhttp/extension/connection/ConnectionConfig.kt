/*
 * Declares the cloud config interface and row type for per-host connection pool settings. It also
 * defines a holder per product that subscribes once and keeps the latest list in items.
 * ConnectionLogicCache hands out one holder per product id.
 */
package com.heytap.okhttp.extension.connection

import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.anotation.FieldIndex
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.okhttp.extension.HeyConfig
import com.heytap.okhttp.extension.util.CloudConfigList
import com.heytap.okhttp.extension.util.ProductCache

/** The cloud config "ConnectionsConfig": connection pool settings per host. */
interface IConnectionUpdate {
    fun getConnectionConfigs(): Observable<List<ConnectionConfig>>
}

/**
 * Each property is bound to a config column by its FieldIndex.
 */
data class ConnectionConfig(
    @FieldIndex(index = 1) val host: String = "",
    @FieldIndex(index = 2) val maxIdleConnections: Int = 0,
    @FieldIndex(index = 3) val keepAliveSeconds: Long = 0L
)

class ConnectionConfigLogic : CloudConfigList<ConnectionConfig>() {
    /**
     * Only the first call on a holder subscribes; later calls do nothing, even with another
     * controller.
     */
    fun setCloudConfigCtrl(cloudConfigCtrl: CloudConfigCtrl, config: HeyConfig, logger: Logger) =
        subscribeOnce({ cloudConfigCtrl.create(IConnectionUpdate::class.java).getConnectionConfigs() }, logger, "ConnectionConfig")
}

object ConnectionLogicCache {
    /**
     * Holders are held weakly, so one no caller keeps can be collected. A later get then returns a
     * new holder, which has no items until it is subscribed again.
     */
    private val cache = ProductCache { ConnectionConfigLogic() }

    /**
     * Throws IllegalArgumentException for a blank product id.
     */
    fun get(productId: String): ConnectionConfigLogic = cache.get(productId)
}
