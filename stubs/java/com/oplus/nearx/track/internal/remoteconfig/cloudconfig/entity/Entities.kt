// Stand in for the remote-config rows of the vendor's event-tracking SDK: an event kept from upload,
// and the upload rule of an event.
package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import com.heytap.nearx.cloudconfig.anotation.FieldIndex

data class EventBlackEntity(
    @FieldIndex(index = 1) val eventType: String = "",
    @FieldIndex(index = 2) val eventId: String = ""
)

data class EventRuleEntity(
    @FieldIndex(index = 1) val eventType: String = "",
    @FieldIndex(index = 2) val eventId: String = "",
    @FieldIndex(index = 3) val uploadType: Int = 0
)
