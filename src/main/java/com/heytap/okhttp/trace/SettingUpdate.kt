package com.heytap.okhttp.trace

import com.heytap.nearx.cloudconfig.anotation.FieldIndex
import com.heytap.nearx.cloudconfig.observable.Observable

/** The cloud config of request tracing: which hosts are traced, and for what share of calls. */
interface SettingUpdate {
    fun getTraceSettings(): Observable<List<TraceSetting>>
}

/** Calls to [host] are traced with probability [sampleRatio] percent. */
data class TraceSetting(
    @FieldIndex(index = 1) val host: String = "",
    @FieldIndex(index = 2) val sampleRatio: Int = 0
)
