// Stand-in for the media engine's VideoProcessor (WebRTC API under com.oplus.ortc): sits between a
// capturer and its source and passes processed frames to the sink it is given.
package com.oplus.ortc;

public interface VideoProcessor extends CapturerObserver {
    void setSink(VideoSink sink);
}
