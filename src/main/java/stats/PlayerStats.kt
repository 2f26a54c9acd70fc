/*
 * Holds one player video-statistics report and merges more reports into it as a running total.
 * accumulate adds most fields from another report, keeps the latest packet counters, and counts
 * the merges in reportTimes.
 */
package stats

/**
 * 记录状态处理，包含以下属性:fpsReceive videoHeight, videoWidth, jitter, videoCatonCount,videoCatonDuration
 */
data class PlayerStats(
    var fpsReceive: Int = 0,
    var videoHeight: Int = 0,
    var videoWidth: Int = 0,
    var videoCatonCount: Int = 0,
    var videoCatonDuration: Int = 0,
    var videoPacketsReceived: Long = 0,
    var videoPacketLost: Long = 0,
    var jitter: Int = 0,
    var jitterDelay: Int = 0,
    var reportTimes: Int = 0
) {
    /**
     * 播放数据相加
     */
    fun accumulate(playerData: PlayerStats) {
        // Int sums wrap silently on overflow.
        fpsReceive += playerData.fpsReceive
        videoHeight += playerData.videoHeight
        videoWidth += playerData.videoWidth
        videoCatonCount += playerData.videoCatonCount
        videoCatonDuration += playerData.videoCatonDuration
        // Packet counts are overwritten rather than summed, so they keep the latest report's
        // value.
        videoPacketsReceived = playerData.videoPacketsReceived
        videoPacketLost = playerData.videoPacketLost
        jitter += playerData.jitter
        jitterDelay += playerData.jitterDelay
        // Adds one per call and ignores the argument's own reportTimes; merging fps 30 and then 28
        // into a fresh instance gives fpsReceive 58 and reportTimes 2.
        reportTimes += 1
    }

    override fun toString(): String {
        return "PlayerStatisticsData: " +
            "fpsReceive: $fpsReceive, " +
            "videoH: $videoHeight, " +
            "videoW: $videoWidth, " +
            "videoCatonCount: $videoCatonCount" +
            "videoCatonDuration: $videoCatonDuration, " +
            "videoPacketsReceived: $videoPacketsReceived, " +
            "videoPacketLost, $videoPacketLost" +
            "jitterDelay: $jitterDelay, " +
            "jitter: $jitter, " +
            "reportTimes: $reportTimes"
    }
}
