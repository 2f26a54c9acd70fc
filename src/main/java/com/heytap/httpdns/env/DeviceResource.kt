/*
 * Bundles the context, logger, preferences, device info and IO executor that the DNS code shares.
 * It also keeps the TAP-GSLB-KEY value in SharedPreferences and mirrors it in a header cache from
 * HttpDnsCore. On construction, tapGslbKey is handed to deviceInfo as the key's source. GSLB
 * command versions are read straight from the preferences.
 */
package com.heytap.httpdns.env

import android.content.Context
import android.content.SharedPreferences
import com.heytap.common.HeyUnionCache
import com.heytap.common.Logger
import com.heytap.common.iinterface.IDevice
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.command.GslbHandler
import java.util.concurrent.ExecutorService

class DeviceResource(val context: Context,
                     val logger: Logger,
                     val spConfig: SharedPreferences,
                     val deviceInfo: IDevice,
                     val ioExecutor: ExecutorService) {

    private val headerCache: HeyUnionCache<String>? by lazy {
        HttpDnsCore.getCacheInstance(ioExecutor)
    }

    val TAG = "DeviceResource"

    init {
        deviceInfo?.setTapGlsbKey {
            tapGslbKey()
        }
    }

    fun saveTapGslbKey(value: String?) {
        if (value.isNullOrEmpty()) {
            return
        }
        logger.d(TAG, "saveTapGslbKey value:" + value)
        // Writes only on change, which avoids a redundant synchronous commit.
        if (value != tapGslbKey()) {
            headerCache?.memory()?.put(HeaderField.TAP_GSLB_KEY, listOf(value))
            spConfig.edit()?.run {
                putString(HeaderField.TAP_GSLB_KEY, value)
                commit()
            }
        }
    }

    fun tapGslbKey(): String {
        // The preferences loader wraps a stored string in a one-element list, or gives an empty
        // list when none is stored.
        val value = headerCache?.preferences {
            spConfig.getString(HeaderField.TAP_GSLB_KEY, null)?.run { listOf(this) }
                    ?: emptyList()
        }?.saveInMem(HeaderField.TAP_GSLB_KEY)?.get(HeaderField.TAP_GSLB_KEY)
        // Gives "" when no key is stored or the cache is unavailable.
        return if (value.isNullOrEmpty()) "" else value[0]
    }

    fun globalVersion(): Long {
        return spConfig.getLong(GslbHandler.KEY_GSLB_CMD_VER_GLOBAL, 0)
    }

    fun hostVersion(host: String): Long {
        // The per-host key is the shared prefix followed by the host name.
        return spConfig.getLong(GslbHandler.KEY_GSLB_CMD_VER_HOST + host, 0)
    }

    fun tapGlsbVersion(host: String): String {
        val hostVersion = hostVersion(host)
        val globalVersion = globalVersion()
        // For example, host version 3 and global version 7 give "3,7"; versions never stored read
        // as 0, giving "0,0".
        return "$hostVersion,$globalVersion"
    }
}
