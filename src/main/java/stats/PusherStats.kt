/*
 * Holds one pusher video-statistics report, and accumulate merges further reports into it. Rates,
 * sizes and delays are summed, while reportTimes counts the merges.
 */
package stats

/**
 * 录屏状态处理，包含以下属性:fpsVideoSend, videoHeight, videoWidth, bandwidthRate, bandWidthKbps, packetSendDelay, packetsSent
 */
data class PusherStats(
    var fpsVideoSend: Int = 0,
    var videoHeight: Int = 0,
    var videoWidth: Int = 0,
    var bandwidthRate: Int = 0,
    var bandWidthKbps: Long = 0,
    var packetSendDelay: Int = 0,
    var packetsSent: Long = 0,
    var reportTimes: Int = 0
) {

    /**
     * 推流数据相加
     */
    fun accumulate(pusherData: PusherStats) {
        fpsVideoSend += pusherData.fpsVideoSend
        videoHeight += pusherData.videoHeight
        videoWidth += pusherData.videoWidth
        bandwidthRate += pusherData.bandwidthRate
        bandWidthKbps += pusherData.bandWidthKbps
        packetSendDelay += pusherData.packetSendDelay
        // packetsSent takes the latest value rather than being summed.
        packetsSent = pusherData.packetsSent
        // Adds one per call regardless of the argument's reportTimes; two merges with
        // bandwidthRate 500 and 700 into a fresh instance give 1200 and reportTimes 2.
        reportTimes += 1
    }

    override fun toString(): String {
        return "PusherStatisticsData: {" +
            "fpsVideoSend: $fpsVideoSend, " +
            "videoH: $videoHeight, " +
            "videoW: $videoWidth" +
            "bandwidthRate: $bandwidthRate, " +
            "bandWidthKbps: $bandWidthKbps, " +
            "packetSendDelay: $packetSendDelay" +
            "packetsSent: $packetsSent, " +
            "reportTimes: $reportTimes" + "}"
    }
}
