// Stand-in for the media engine's CapturerObserver (WebRTC API under com.oplus.ortc): where a
// capturer reports its start, stop and frames.
package com.oplus.ortc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
