/*
 * Subscribes once per product to the GSLB cloud config. On every update it writes one boolean per
 * host into the HTTP DNS core's shared preferences, under HeaderField.KEY_GSLB_FORCE_LOCAL_DNS
 * followed by the host. GslbLogicCache hands out one GslbLogic per product id.
 */
package com.heytap.okhttp.extension.gslbconfig

import com.heytap.common.iinterface.HttpDns
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.env.HeaderField
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.anotation.FieldIndex
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.util.CloudConfigList
import com.heytap.okhttp.extension.util.ProductCache

/** The cloud config "GSLB": hosts that must be resolved by the system resolver. */
interface GslbUpdate {
    fun getGslbConfigs(): Observable<List<GslbHostConfig>>
}

/**
 * Each property is bound to a config column by its FieldIndex.
 */
data class GslbHostConfig(
    @FieldIndex(index = 1) val host: String = "",
    @FieldIndex(index = 2) val forceLocalDns: Boolean = false
)

/** Stores each configured host's force-local flag where the HTTP DNS core reads it. */
class GslbLogic : CloudConfigList<GslbHostConfig>() {
    fun setCloudConfigCtrl(cloudConfigCtrl: CloudConfigCtrl, heyCenter: HeyCenter) {
        // items is updated before this block runs, so it holds the list even when nothing gets
        // written.
        subscribeOnce({ cloudConfigCtrl.create(GslbUpdate::class.java).getGslbConfigs() }, heyCenter.logger, "GslbLogic") { list ->
            val sp = (heyCenter.getComponent(HttpDns::class.java) as? HttpDnsCore)?.spConfig ?: return@subscribeOnce
            val editor = sp.edit()
            // Only hosts in the current list are written, so keys of hosts dropped from the config
            // keep their last value. Example: host a.com with forceLocalDns true stores true under
            // KEY_GSLB_FORCE_LOCAL_DNS + "a.com".
            list.forEach { editor.putBoolean(HeaderField.KEY_GSLB_FORCE_LOCAL_DNS + it.host, it.forceLocalDns) }
            // apply saves all the hosts in one edit and writes them to disk asynchronously.
            editor.apply()
        }
    }
}

object GslbLogicCache {
    private val cache = ProductCache { GslbLogic() }

    /**
     * Throws IllegalArgumentException for a blank product id.
     */
    fun get(productId: String): GslbLogic = cache.get(productId)
}
