// Stands in for the callback types of the vendor's cloud-config SDK: which config code (and type)
// serves a service interface, where statistics and unexpected exceptions go, and whether the
// network may be used now.
package com.heytap.nearx.cloudconfig.api

import android.content.Context

interface ConfigParser {
    fun configInfo(service: Class<*>): Pair<String, Int>
}

interface StatisticHandler {
    fun recordCustomEvent(context: Context, type: Int, categoryId: String, eventId: String, map: Map<String, String>)
}

interface ExceptionHandler {
    fun onUnexpectedException(msg: String, throwable: Throwable)
}

interface INetworkCallback {
    fun isNetworkAvailable(): Boolean
}
