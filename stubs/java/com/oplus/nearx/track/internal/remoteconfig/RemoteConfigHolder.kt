// Stands in for the remote-config registry of the vendor's event-tracking SDK: the cloud config
// codes of an app's event blacklist and event rules (test or release), and the cloud-config
// controller the SDK reads them through, set when the SDK starts.
package com.oplus.nearx.track.internal.remoteconfig

import com.heytap.nearx.cloudconfig.CloudConfigCtrl

object RemoteConfigHolder {
    @Volatile
    var cloudConfigCtrl: CloudConfigCtrl? = null

    class ConfigInfo(private val configCode: String) {
        fun configCode(): String = configCode
    }

    fun blackListConfig(appId: Long, isTest: Boolean): ConfigInfo =
        ConfigInfo("EventBlackList_${appId}" + if (isTest) "_test" else "")

    fun eventRuleConfig(appId: Long, isTest: Boolean): ConfigInfo =
        ConfigInfo("EventRule_${appId}" + if (isTest) "_test" else "")
}
