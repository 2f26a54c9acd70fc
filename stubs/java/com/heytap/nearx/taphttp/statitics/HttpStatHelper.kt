// Stands in for the statistics helper of the vendor's HTTP SDK: network events go to the
// configured StatisticCaller (sampled by the configured ratio), or to the log when there is none.
package com.heytap.nearx.taphttp.statitics

import android.content.SharedPreferences
import android.util.Log
import com.heytap.common.iinterface.IDevice
import com.heytap.nearx.taphttp.core.HeyCenter
import kotlin.random.Random

class HttpStatHelper(
    val heyCenter: HeyCenter,
    val statConfig: HttpStatConfig,
    val spConfig: SharedPreferences,
    val deviceInfo: IDevice
) {
    companion object {
        const val APP_CODE = "20214"
        private const val CATEGORY = "10000"
    }

    fun reportHttpDns(success: Boolean, path: String, host: String, region: String, adg: String, aug: String, msg: String?) {
        onEvent("http_dns", "success" to success.toString(), "path" to path, "host" to host, "region" to region,
            "adg" to adg, "aug" to aug, "msg" to (msg ?: ""))
    }

    fun onEvent(eventId: String, vararg values: Pair<String, String>) {
        if (!statConfig.enable || Random.nextInt(100) >= statConfig.sampleRatio) return
        val caller = statConfig.statisticCaller
        if (caller == null) {
            Log.d("HttpStat", "$eventId ${values.toMap()}")
        } else {
            caller.recordCustomEvent(heyCenter.context, APP_CODE.toInt(), CATEGORY, eventId, values.toMap())
        }
    }
}
