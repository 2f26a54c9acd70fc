package com.oplus.ortc.engine.def;

import com.oplus.ortc.engine.video.OrtcVideoSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The media source names producers carry in their appData: "camera", "screen" or "media". The
 * appData "source" is "peerId_source_kind".
 */
public class MediaSource {
    public static final String CAMERA = "camera";
    public static final String SCREEN = "screen";
    public static final String MEDIA = "media";

    /**
     * Returns null when the appData holds no readable source.
     */
    public static String getMediaSourceFromAppData(String appData) {
        if (appData == null || appData.isEmpty()) {
            return null;
        }
        final String source;
        try {
            source = new JSONObject(appData).optString("source", null);
        } catch (JSONException e) {
            return null;
        }
        if (source == null) {
            return null;
        }
        final String[] parts = source.split("_");
        return parts.length >= 3 ? parts[parts.length - 2] : null;
    }

    public static String getMediaSourceByVideoSourceType(OrtcVideoSource.Type type) {
        switch (type) {
            case SCREEN:
                return SCREEN;
            case FILE:
                return MEDIA;
            case CAMERA:
            case VIRTUAL:
            default:
                return CAMERA;
        }
    }
}
