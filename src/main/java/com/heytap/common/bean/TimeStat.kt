package com.heytap.common.bean

/**
 * Start and end times (epoch milliseconds) of the stages of one call, keyed by stage name.
 */
class TimeStat {
    val stages: MutableMap<String, Long> = LinkedHashMap()

    /** Replaces this record with the stages of [other]; a null [other] clears it. */
    fun copy(other: TimeStat?) {
        stages.clear()
        other?.let { stages.putAll(it.stages) }
    }
}
