package com.heytap.common.manager

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import com.heytap.common.Logger
import com.heytap.common.iinterface.IDevice

/**
 * Device facts from the system: the carrier of the active network ("wifi" on Wi-Fi, where
 * [allUseGlsbKey] puts the service's TAP-GSLB-KEY in its place once there is one), model and brand.
 */
class DeviceInfo(
    private val context: Context,
    private val logger: Logger? = null,
    private val heyTapId: String = "",
    private val allUseGlsbKey: Boolean = false,
    private val sp: SharedPreferences? = null
) : IDevice {

    private var tapGlsbKey: () -> String = { "" }

    override val carrierName: String
        get() {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val caps = cm?.getNetworkCapabilities(cm.activeNetwork) ?: return ""
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                val key = tapGlsbKey()
                return if (allUseGlsbKey && key.isNotEmpty()) key else WIFI
            }
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            return tm?.simOperatorName?.takeIf { it.isNotEmpty() } ?: tm?.simOperator ?: ""
        }

    /** The service has not put this device in a group: group 0. */
    override fun adg(): String = "0"

    override fun model(): String = Build.MODEL

    override fun brand(): String = Build.BRAND

    override fun setTapGlsbKey(keyGetter: () -> String) {
        tapGlsbKey = keyGetter
    }

    companion object {
        const val WIFI = "wifi"
    }
}
