package com.heytap.okhttp.extension

import com.heytap.common.util.NetAccessPermission
import com.heytap.nearx.cloudconfig.api.INetworkCallback

/** Lets the cloud config fetch only while this process may use the network. */
class CloudConfigBuilderNetworkCallback : INetworkCallback {
    override fun isNetworkAvailable(): Boolean = NetAccessPermission.hasAccessNetPermission()
}
