// Stand in for the config listeners of the second vendor cloud-config SDK, one per config type
// (EntityDBProvider for databases, d for files, e_2 for other content): each keeps the latest
// version and content it is told of.
package com.oplus.nearx.cloudconfig.impl

import android.content.Context
import cloudconfig.core.ConfigListener
import com.oplus.nearx.cloudconfig.bean.b_2

open class LatestConfig(val configTrace: b_2) : ConfigListener<Any> {
    @Volatile
    var version: Int = configTrace.configVersion
        private set

    @Volatile
    var content: String = ""
        private set

    override fun onConfigChanged(configType: String, version: Int, content: String) {
        this.version = version
        this.content = content
    }
}

class EntityDBProvider(val context: Context, configTrace: b_2) : LatestConfig(configTrace)

class d(configTrace: b_2) : LatestConfig(configTrace)

class e_2(configTrace: b_2) : LatestConfig(configTrace)
