package com.heytap.common.clientid

import android.content.Context
import com.heytap.common.Logger
import openid.OpenIdProvider

/**
 * Reads the device's open ids (GUID, DUID) once, for the requests that carry them.
 */
object OpenIdHelper {
    private const val TAG = "OpenIdHelper"

    @Volatile
    var guid: String = ""
        private set

    @Volatile
    var duid: String = ""
        private set

    fun init(context: Context, logger: Logger?) {
        OpenIdProvider.init(context)
        if (!OpenIdProvider.isSupported()) {
            logger?.d(TAG, "open id unsupported")
            return
        }
        guid = OpenIdProvider.getGuid(context)
        duid = OpenIdProvider.getDuid(context)
    }
}
