/*
 * Declares the HubbleConfig cloud config of per-host sampling shares. Its holder, one per product
 * from HubbleLogicCache, keeps the latest list in items after its first subscription.
 */
package com.heytap.okhttp.extension.hubble.cloudconfig

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.anotation.FieldIndex
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.util.CloudConfigList
import com.heytap.okhttp.extension.util.ProductCache

/** The cloud config "HubbleConfig": the share (percent) of calls to a host whose quality is reported. */
interface HubbleConfigService {
    fun getHubbleConfigs(): Observable<List<HubbleHostConfig>>
}

/**
 * Each property is bound to a config column by its FieldIndex.
 */
data class HubbleHostConfig(
    @FieldIndex(index = 1) val host: String = "",
    @FieldIndex(index = 2) val sampleRatio: Int = 0
)

class HubbleConfigLogic : CloudConfigList<HubbleHostConfig>() {
    /**
     * Only the first call on a holder subscribes. Updates just replace items and trigger no other
     * action.
     */
    fun setCloudConfigCtrl(cloudConfigCtrl: CloudConfigCtrl, heyCenter: HeyCenter) =
        subscribeOnce({ cloudConfigCtrl.create(HubbleConfigService::class.java).getHubbleConfigs() }, heyCenter.logger, "HubbleConfig")
}

object HubbleLogicCache {
    /**
     * Held weakly, so a holder that no caller keeps can be replaced by a new, unsubscribed one on
     * the next get.
     */
    private val cache = ProductCache { HubbleConfigLogic() }

    /**
     * Throws IllegalArgumentException for a blank product id.
     */
    fun get(productId: String): HubbleConfigLogic = cache.get(productId)
}
