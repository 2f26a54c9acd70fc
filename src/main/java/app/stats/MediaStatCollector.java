/*
 * Keeps the room id and user of the current session, which setSessionInfo sets and reset clears,
 * and buildReport reads them for each snapshot. buildReport copies the system usage when there is
 * one, then converts each producer PeerStat into a PusherInfo and each consumer PeerStat into a
 * PlayerInfo. Each value is read from the WebRTC stats by report type and field through
 * StatsUtil.getStatValue, with 0 when the value is absent. Values are then scaled from seconds to
 * milliseconds, from bits per second to kbps, or from a fraction to a percent, and truncated by
 * the casts.
 */
package app.stats;

import com.oplus.ortc.engine.def.UserInfo;
import com.oplus.ortc.engine.report.data.MediaStatusReport;
import com.oplus.ortc.engine.report.data.PlayerInfo;
import com.oplus.ortc.engine.report.data.PusherInfo;

import http2Connection.MediaStatsSnapshot;
import http2Connection.PeerStat;
import http2Connection.StatsUtil;

/**
 * Turns one round of producer and consumer statistics into the media status report of the
 * session: one pusher entry per producer, one player entry per consumer.
 */
public class MediaStatCollector {
    private String mRoomId;
    private UserInfo mUserInfo;

    public void setSessionInfo(String roomId, UserInfo userInfo) {
        mRoomId = roomId;
        mUserInfo = userInfo;
    }

    public void reset() {
        mRoomId = null;
        mUserInfo = null;
    }

    /**
     * Null when no session is set or the snapshot is null.
     */
    public MediaStatusReport buildReport(MediaStatsSnapshot snapshot) {
        // Only the user is required. A null room id is copied into the report as it is.
        if (snapshot == null || mUserInfo == null) {
            return null;
        }
        MediaStatusReport report = new MediaStatusReport("mediaStatus", mUserInfo);
        report.roomId = mRoomId;
        // When sysUsage is absent, the CPU and memory fields keep the report's own defaults.
        if (snapshot.sysUsage != null) {
            report.cpuUsedAPP = snapshot.sysUsage.cpuApp;
            report.cpuUsedALL = snapshot.sysUsage.cpuAll;
            report.memUsedAPP = snapshot.sysUsage.memApp;
            report.memUsedAppInKBytes = snapshot.sysUsage.memAppInKBytes;
        }
        // Entries follow the order of the snapshot's lists.
        for (PeerStat stat : snapshot.producerStats) {
            report.pusherInfo.add(toPusherInfo(stat));
        }
        for (PeerStat stat : snapshot.consumerStats) {
            report.playersInfo.add(toPlayerInfo(stat));
        }
        return report;
    }

    private static PusherInfo toPusherInfo(PeerStat stat) {
        PusherInfo info = new PusherInfo();
        info.producerId = stat.id;
        info.kind = stat.kind;
        info.packetsSent = (long) StatsUtil.getStatValue(stat.stats, "outbound-rtp", "packetsSent", 0);
        // roundTripTime is in seconds, so it is turned into whole milliseconds: 0.0456 becomes
        // 45.6, which becomes 45.
        info.rtt = (int) (StatsUtil.getStatValue(stat.stats, "remote-inbound-rtp", "roundTripTime", 0) * 1000);
        // Bits per second become kbps: 2500000 becomes 2500.
        info.bandWidthKbps = (long) (StatsUtil.getStatValue(stat.stats, "candidate-pair", "availableOutgoingBitrate", 0) / 1000);
        // Only video producers fill these fields. Audio producers leave them at the PusherInfo
        // defaults.
        if ("video".equals(stat.kind)) {
            info.videoSsrc = (long) StatsUtil.getStatValue(stat.stats, "outbound-rtp", "ssrc", 0);
            info.fpsVideoSend = (int) StatsUtil.getStatValue(stat.stats, "outbound-rtp", "framesPerSecond", 0);
            info.videoW = (int) StatsUtil.getStatValue(stat.stats, "outbound-rtp", "frameWidth", 0);
            info.videoH = (int) StatsUtil.getStatValue(stat.stats, "outbound-rtp", "frameHeight", 0);
            info.bandwidthRate = (int) (StatsUtil.getStatValue(stat.stats, "outbound-rtp", "targetBitrate", 0) / 1000);
            // The total send delay in seconds becomes milliseconds.
            info.packetSendDelay = (int) (StatsUtil.getStatValue(stat.stats, "outbound-rtp", "totalPacketSendDelay", 0) * 1000);
        }
        return info;
    }

    private static PlayerInfo toPlayerInfo(PeerStat stat) {
        PlayerInfo info = new PlayerInfo();
        info.consumerId = stat.id;
        info.peerId = stat.userId;
        info.kind = stat.kind;
        // fractionLost runs from 0 to 1 and is turned into a truncated percent: 0.037 becomes 3.
        // It is computed before the branch because the video entry and the audio entry each store
        // it in their own field.
        final int fractionLost = (int) (StatsUtil.getStatValue(stat.stats, "inbound-rtp", "fractionLost", 0) * 100);
        info.jitter = (int) (StatsUtil.getStatValue(stat.stats, "inbound-rtp", "jitter", 0) * 1000);
        if ("video".equals(stat.kind)) {
            info.fpsReceive = (int) StatsUtil.getStatValue(stat.stats, "inbound-rtp", "framesPerSecond", 0);
            info.videoW = (int) StatsUtil.getStatValue(stat.stats, "inbound-rtp", "frameWidth", 0);
            info.videoH = (int) StatsUtil.getStatValue(stat.stats, "inbound-rtp", "frameHeight", 0);
            info.videoCatonCount = (int) StatsUtil.getStatValue(stat.stats, "inbound-rtp", "freezeCount", 0);
            // The freeze duration in seconds becomes milliseconds.
            info.videoCatonDuration = (int) (StatsUtil.getStatValue(stat.stats, "inbound-rtp", "totalFreezesDuration", 0) * 1000);
            info.videoPacketsReceived = (long) StatsUtil.getStatValue(stat.stats, "inbound-rtp", "packetsReceived", 0);
            info.videoPacketLost = (long) StatsUtil.getStatValue(stat.stats, "inbound-rtp", "packetsLost", 0);
            // The summed jitter-buffer delay in seconds becomes milliseconds.
            info.jitterDelay = (int) (StatsUtil.getStatValue(stat.stats, "inbound-rtp", "jitterBufferDelay", 0) * 1000);
            info.videoFractionLose = fractionLost;
        } else {
            info.audioFractionLose = fractionLost;
        }
        return info;
    }
}
