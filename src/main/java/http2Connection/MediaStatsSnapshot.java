package http2Connection;

import app.stats.SysPerformanceCollector;

import java.util.Collection;
import java.util.Collections;

/**
 * One round of media statistics: the producers', the consumers', and the process's CPU and memory
 * use (null when not collected).
 */
public class MediaStatsSnapshot {
    public final Collection<PeerStat> producerStats;
    public final Collection<PeerStat> consumerStats;
    public final SysPerformanceCollector.Usage sysUsage;

    public MediaStatsSnapshot(Collection<PeerStat> producerStats, Collection<PeerStat> consumerStats,
            SysPerformanceCollector.Usage sysUsage) {
        this.producerStats = producerStats == null ? Collections.emptyList() : producerStats;
        this.consumerStats = consumerStats == null ? Collections.emptyList() : consumerStats;
        this.sysUsage = sysUsage;
    }

    public boolean isEmpty() {
        return producerStats.isEmpty() && consumerStats.isEmpty();
    }
}
