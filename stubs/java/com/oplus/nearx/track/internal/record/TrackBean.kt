// Stands in for one recorded event of the vendor's event-tracking SDK: group, id, properties (a
// JSON object as text), time and data type.
package com.oplus.nearx.track.internal.record

import com.oplus.nearx.track.internal.common.DataType

data class TrackBean(
    var eventGroup: String = "",
    var eventId: String = "",
    var properties: String = "{}",
    var eventTime: Long = System.currentTimeMillis(),
    var dataType: Int = DataType.BIZ.value()
)
