// Stands in for the server-address choice of the vendor's cloud-config SDK: the address set in the
// system property nearx.cloudconfig.host (the cloud-config service on this machine, for example),
// else the service of the environment and region.
package com.heytap.nearx.cloudconfig

import java.util.Locale

open class DynamicAreaHost {
    open fun host(env: Env, region: String): String {
        System.getProperty(HOST_PROPERTY)?.takeIf { it.isNotEmpty() }?.let { return it }
        val area = region.lowercase(Locale.US)
        return if (env.isDebug()) "https://cloudconfig-test-$area.assistance.example" else "https://cloudconfig-$area.assistance.example"
    }

    companion object {
        const val HOST_PROPERTY = "nearx.cloudconfig.host"
    }
}
