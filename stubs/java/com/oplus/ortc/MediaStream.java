// Stand-in for the media engine's MediaStream (WebRTC API under com.oplus.ortc): the tracks a
// remote peer sends under one stream id.
package com.oplus.ortc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
