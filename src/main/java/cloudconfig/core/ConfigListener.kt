/*
 * Defines a callback told the config type, version and content when a config changes. The shared
 * FACTORY builds one such listener for each config trace, choosing the implementation from the
 * trace.
 */
package cloudconfig.core

import android.content.Context
import com.oplus.nearx.cloudconfig.bean.b_2
import com.oplus.nearx.cloudconfig.impl.EntityDBProvider
import com.oplus.nearx.cloudconfig.impl.d
import com.oplus.nearx.cloudconfig.impl.e_2

interface ConfigListener<T> {
    fun onConfigChanged(configType: String, version: Int, content: String)

    interface ListenerFactory<T> {
        fun createListener(context: Context, configTrace: b_2): ConfigListener<T>
    }

    companion object {
        val FACTORY = object : ConfigListener.ListenerFactory<Any> {
            @Suppress("UNCHECKED_CAST")
            override fun createListener(context: Context, configTrace: b_2): ConfigListener<Any> {
                // The integer from g() picks the class: 1 gives EntityDBProvider, 2 gives d and 3
                // gives e_2. Any other value also gives EntityDBProvider, so every trace gets a
                // listener.
                return when (configTrace.g()) {
                    1 -> EntityDBProvider(context, configTrace) as ConfigListener<Any>
                    2 -> d(configTrace) as ConfigListener<Any>
                    3 -> e_2(configTrace) as ConfigListener<Any>
                    else -> EntityDBProvider(context, configTrace) as ConfigListener<Any>
                }
            }

        }
    }
}
