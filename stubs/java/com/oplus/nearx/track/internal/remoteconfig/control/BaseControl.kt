// Stands in for the base of the remote-config controls of the vendor's event-tracking SDK: the
// config a control follows and the controller it reads it through.
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigHolder

abstract class BaseControl<T>(private val configInfo: RemoteConfigHolder.ConfigInfo) {

    abstract fun getEntityClass(): Class<*>

    fun configInfo(): RemoteConfigHolder.ConfigInfo = configInfo

    fun cloudConfigCtrl(): CloudConfigCtrl =
        RemoteConfigHolder.cloudConfigCtrl ?: throw IllegalStateException("track remote config is not set up")

    open fun release() {}
}
