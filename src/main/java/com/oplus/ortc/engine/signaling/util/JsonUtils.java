package com.oplus.ortc.engine.signaling.util;

import com.google.gson.Gson;
import com.oplus.ortc.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers of the engine that log instead of throwing.
 */
public class JsonUtils {
    private static final String TAG = "JsonUtils";
    private static final Gson GSON = new Gson();

    public static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logging.e(TAG, "jsonPut " + key + " failed: " + e.getMessage());
        }
    }

    /**
     * Null for null or text that is not a JSON object.
     */
    public static JSONObject toJsonObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Logging.e(TAG, "toJsonObject failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The fields of a report object, nested objects and lists included, as JSON; null when the
     * object cannot be converted.
     */
    public static JSONObject fromDataToJsonObject(Object data) {
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(GSON.toJson(data));
        } catch (JSONException | RuntimeException e) {
            Logging.e(TAG, "fromDataToJsonObject failed: " + e.getMessage());
            return null;
        }
    }
}
