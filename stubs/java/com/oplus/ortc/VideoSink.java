// Stand-in for the media engine's VideoSink (WebRTC API under com.oplus.ortc): receives frames.
package com.oplus.ortc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
