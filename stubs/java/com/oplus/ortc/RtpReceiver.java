// Stand-in for the media engine's RtpReceiver (WebRTC API under com.oplus.ortc): the remote track.
package com.oplus.ortc;

public class RtpReceiver {
    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
