// Stand-in for the media engine's VideoCodecInfo (WebRTC API under com.oplus.ortc): a codec name
// and its parameters.
package com.oplus.ortc;

import java.util.Map;

public class VideoCodecInfo {
    public final String name;
    public final Map<String, String> params;

    public VideoCodecInfo(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }
}
