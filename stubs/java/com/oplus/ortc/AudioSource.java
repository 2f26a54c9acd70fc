// Stand-in for the media engine's AudioSource (WebRTC API under com.oplus.ortc): the source an
// audio track is made from, built from its constraints.
package com.oplus.ortc;

public class AudioSource {
    private final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }

    public void dispose() {
    }
}
