package http2Connection;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The latest statistics of each producer or consumer, keyed by its id.
 */
public class StatsCollector {
    private final Map<String, PeerStat> mStats = new LinkedHashMap<>();

    /**
     * Stats that are not a JSON array are kept as an empty array.
     */
    public synchronized void update(String userId, String id, String kind, String stats, String appData) {
        JSONArray array;
        try {
            array = stats == null ? new JSONArray() : new JSONArray(stats);
        } catch (JSONException e) {
            array = new JSONArray();
        }
        mStats.put(id, new PeerStat(userId, id, kind, array, appData));
    }

    public synchronized void remove(String id) {
        mStats.remove(id);
    }

    public synchronized void clear() {
        mStats.clear();
    }

    /**
     * A copy, so it may be read while the collector changes.
     */
    public synchronized Collection<PeerStat> values() {
        return new ArrayList<>(mStats.values());
    }
}
