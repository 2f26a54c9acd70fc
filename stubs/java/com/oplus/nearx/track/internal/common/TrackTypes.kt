// Stand in for the kinds of the vendor's event-tracking SDK (com.oplus.nearx.track): business or
// real-time data, and uploads by hash (what has gathered) or at a set time.
package com.oplus.nearx.track.internal.common

enum class DataType(private val value: Int) {
    BIZ(1),
    TECH(2);

    fun value(): Int = value
}

enum class UploadType(private val value: Int) {
    TIMING(1),
    HASH(2);

    fun value(): Int = value
}
