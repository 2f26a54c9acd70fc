// Stand-in for the media engine's AudioTrack (WebRTC API under com.oplus.ortc): a track with a
// playback volume.
package com.oplus.ortc;

public class AudioTrack extends MediaStreamTrack {
    private volatile double volume = 1.0;

    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }

    public void setVolume(double volume) {
        if (volume < 0 || volume > 10) {
            throw new IllegalArgumentException("Volume out of range [0, 10]: " + volume);
        }
        this.volume = volume;
    }

    double getVolume() {
        return volume;
    }
}
