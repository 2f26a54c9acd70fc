/*
 * Holds one screen-share stats report, and accumulate adds every field of another report into this
 * one and raises reportTimes by one.
 */
package stats

/**
 * 计算屏幕共享数值
 */
data class StatsReportData(
    var currentDelay: Int = 0,
    var packetLost: Int = 0,
    var framePerSecond: Int = 0,
    var videoHeight: Int = 0,
    var videoWidth: Int = 0,
    var reportTimes: Int = 0
) {
    /**
     * 屏幕共享报表数据相加
     */
    fun accumulate(statsReportData: StatsReportData) {
        currentDelay += statsReportData.currentDelay
        packetLost += statsReportData.packetLost
        framePerSecond += statsReportData.framePerSecond
        videoHeight += statsReportData.videoHeight
        videoWidth += statsReportData.videoWidth
        // Merging delays 40 and 60 into a fresh instance gives currentDelay 100 and reportTimes 2.
        reportTimes += 1
    }

    override fun toString(): String {
        return "StatsReportData: " +
            "currentDelay: $currentDelay, " +
            "packetLost: $packetLost, " +
            "framePerSecond: $framePerSecond" +
            ", videoH: $videoHeight, " +
            "videoW: $videoWidth, " +
            "reportTimes: $reportTimes"
    }
}
