// Stand-in for the media engine's RtpSender (WebRTC API under com.oplus.ortc): the local track sent.
package com.oplus.ortc;

public class RtpSender {
    private final MediaStreamTrack track;

    RtpSender(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
