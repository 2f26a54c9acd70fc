package app.report;

import androidx.annotation.NonNull;

import com.oplus.ortc.Logging;

/**
 * Evaluates network stats at most once per checkIntervalMs against the configured loss and rtt
 * limits and a fixed 800 kbps bandwidth floor.
 */
public final class WeakNetworkReporter {
    private static final String TAG = "WeakNetworkReporter";
    public int maxPacketLostRate = 0;
    public int maxRtt = 0;
    public boolean poorNetwork = false;

    public int checkIntervalMs = 0;
    public long lastCheckTime = 0;

    public int audioPacketLostRate = 0;
    public int videoPacketLostRate = 0;
    public int rtt = 0;
    public long bandWidth = 0;

    public static class NetworkStats {
        public int videoPacketLostRate = 0;
        public int audioPacketLostRate = 0;
        public int rtt = 0;
        public long bandWidthKbps = 0;

        @Override
        @NonNull
        public String toString() {
            return "videoPacketLostRate:" + videoPacketLostRate +
                    ", audioPacketLostRate:" + audioPacketLostRate +
                    ", rtt:" + rtt +
                    ", bandWidthKbps:" + bandWidthKbps;
        }
    }

    /**
     * 弱网配置
     */
    public static class WeakNetworkConfig {
        public int maxPacketLostRate = 10;//最大丢包率
        public int maxRtt = 150;//最大rtt(ms)
    }

    public WeakNetworkReporter(WeakNetworkConfig config) {
        applyConfig(config);
    }

    public void applyConfig(WeakNetworkConfig config) {
        maxPacketLostRate = config.maxPacketLostRate;
        maxRtt = config.maxRtt;
        poorNetwork = false;
        // Fixed at five seconds whatever the config says.
        checkIntervalMs = 5 * 1000;
        // Starting the clock now means the first evaluation happens no earlier than five seconds
        // after construction or applyConfig.
        lastCheckTime = System.currentTimeMillis();
    }

    /**
     * Returns true when the network is poor. The log shows the values stored by the last
     * evaluation.
     */
    public boolean isNetworkHealthy() {
        Logging.v(TAG, "detectNetworkHealthy, rtt:" + rtt
                + ", audioPacketLostRate:" + audioPacketLostRate
                + ", videoPacketLostRate:" + videoPacketLostRate
                + ", bandWidth:" + bandWidth);
        return poorNetwork;
    }

    /**
     * Returns false and leaves all state untouched while inside the interval. Returns true once
     * poorNetwork and the stored values have been refreshed.
     */
    public final boolean detect(NetworkStats networkStats) {
        long now = System.currentTimeMillis();
        long intervalTime = now - lastCheckTime;
        if (intervalTime < checkIntervalMs) {
            return false;
        }

        lastCheckTime = System.currentTimeMillis();
        //默认网络正常
        poorNetwork = false;

        //当丢包率过大，标记为弱网状态
        if (networkStats.videoPacketLostRate > maxPacketLostRate || networkStats.audioPacketLostRate > maxPacketLostRate) {
            Logging.w(TAG, "packets Lost too many, audio:" + networkStats.audioPacketLostRate
                    + ", video:" + networkStats.videoPacketLostRate);
            poorNetwork = true;
        }

        //当rtt过大，标记为弱网状态
        if (networkStats.rtt > maxRtt) {
            Logging.w(TAG, "rtt is too large:" + networkStats.rtt);
            poorNetwork = true;
        }

        //当可用带宽低于800kbps时，标记为弱网状态
        if (networkStats.bandWidthKbps < 800 && networkStats.bandWidthKbps > 0) {
            Logging.w(TAG, "bandWidth is too small:" + networkStats.bandWidthKbps);
            poorNetwork = true;
        }

        rtt = networkStats.rtt;
        bandWidth = networkStats.bandWidthKbps;
        audioPacketLostRate = networkStats.audioPacketLostRate;
        videoPacketLostRate = networkStats.videoPacketLostRate;
        return true;
    }

    public boolean check(NetworkStats networkStats) {
        return detect(networkStats);
    }

    /**
     * The 800 here repeats the floor in detect, so change both together.
     */
    public String thresholdDescription() {
        return "maxPacketLostRate:" + maxPacketLostRate
                + ", maxRtt:" + maxRtt
                + ", minBandWidthInKbps:" + 800;
    }

}
