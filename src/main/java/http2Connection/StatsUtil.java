package http2Connection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads values out of a transport's stats objects.
 */
public class StatsUtil {
    /**
     * The value of key in the first stats object of the given type that has it, or defaultValue.
     */
    public static double getStatValue(JSONArray stats, String type, String key, double defaultValue) {
        if (stats == null) {
            return defaultValue;
        }
        for (int i = 0; i < stats.length(); i++) {
            JSONObject stat = stats.optJSONObject(i);
            if (stat != null && type.equals(stat.optString("type")) && stat.has(key)) {
                return stat.optDouble(key, defaultValue);
            }
        }
        return defaultValue;
    }
}
