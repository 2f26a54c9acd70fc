package com.heytap.okhttp.trace

import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.okhttp.extension.util.CloudConfigList

/** The trace settings of one product, from its cloud config. */
class TraceSettingStore(private val logger: Logger?) : CloudConfigList<TraceSetting>() {

    fun setCloudControl(cloudConfigCtrl: CloudConfigCtrl) =
        subscribeOnce({ cloudConfigCtrl.create(SettingUpdate::class.java).getTraceSettings() }, logger, "TraceSettingStore")

    /** The share (percent) of calls to [host] that are traced; 0 for hosts not configured. */
    fun sampleRatio(host: String): Int = items.firstOrNull { it.host == host }?.sampleRatio ?: 0
}
