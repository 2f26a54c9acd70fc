package http2Connection;

import org.json.JSONArray;

/**
 * The latest statistics of one producer or consumer: its owner, id, kind, appData and the stats
 * objects the transport reported.
 */
public class PeerStat {
    public final String userId;
    public final String id;
    public final String kind;
    public final String appData;
    public final JSONArray stats;

    public PeerStat(String userId, String id, String kind, JSONArray stats, String appData) {
        this.userId = userId;
        this.id = id;
        this.kind = kind;
        this.stats = stats;
        this.appData = appData;
    }
}
