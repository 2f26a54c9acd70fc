/*
 * Declares the QuicConfig cloud config, which holds one enable flag per host. Its holder, one per
 * product from QuicConfigLogicCache, keeps the latest list in items after its first subscription.
 */
package com.heytap.okhttp.extension.quicconfig

import android.content.Context
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.anotation.FieldIndex
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.okhttp.extension.util.CloudConfigList
import com.heytap.okhttp.extension.util.ProductCache

/** The cloud config "QuicConfig": the hosts reached over QUIC. */
interface IQuicConfigUpdate {
    fun getQuicConfigs(): Observable<List<QuicHostConfig>>
}

/**
 * Each property is bound to a config column by its FieldIndex.
 */
data class QuicHostConfig(
    @FieldIndex(index = 1) val host: String = "",
    @FieldIndex(index = 2) val enable: Boolean = false
)

class QuicConfigLogic : CloudConfigList<QuicHostConfig>() {
    /**
     * Only the first call on a holder subscribes; later calls do nothing.
     */
    fun setCloudConfigCtrl(cloudConfigCtrl: CloudConfigCtrl, context: Context, logger: Logger) =
        subscribeOnce({ cloudConfigCtrl.create(IQuicConfigUpdate::class.java).getQuicConfigs() }, logger, "QuicConfigLogic")
}

object QuicConfigLogicCache {
    /**
     * Held weakly, so a holder that no caller keeps can be replaced by a new, unsubscribed one.
     */
    private val cache = ProductCache { QuicConfigLogic() }

    /**
     * Throws IllegalArgumentException for a blank product id.
     */
    fun get(productId: String): QuicConfigLogic = cache.get(productId)
}
