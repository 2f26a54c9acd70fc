package events

/**
 * The upload and creation counters are kept apart from eventTime, which stays the time of the
 * original event.
 */
interface EventRecord {
    //ID
    val _id: Long

    //上报的次数
    val uploadNum: Long

    //上报事件的序列ID
    val sequenceId: String

    //生成的次数
    val createNum: Long

    //原始事件上报的时间
    val eventTime: Long
}
