/*
 * Read-only fields for one recorded event and its upload settings.
 */
package telemetry

interface EventRecord {
    val _id: Long
    val dataType: Int
    val data: String
    val eventTime: Long
    val encryptType: Int
    val uploadType: Int
    val netType: Int
    val isRealTime: Boolean
}
