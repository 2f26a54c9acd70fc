// Stands in for the statistics settings of the vendor's HTTP SDK: whether network statistics are
// collected, the share (percent) of events kept, and who receives them.
package com.heytap.nearx.taphttp.statitics

import android.content.Context

class HttpStatConfig @JvmOverloads constructor(
    val enable: Boolean = false,
    val sampleRatio: Int = 100,
    val statisticCaller: StatisticCaller? = null
) {
    interface StatisticCaller {
        fun recordCustomEvent(context: Context, type: Int, categoryId: String, eventId: String, map: Map<String, String>)
    }
}
