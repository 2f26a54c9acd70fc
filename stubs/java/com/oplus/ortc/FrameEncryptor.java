// Stand-in for the media engine's FrameEncryptor (WebRTC API under com.oplus.ortc, with the
// vendor's releaseNativeEncryptor).
package com.oplus.ortc;

public interface FrameEncryptor {
    void releaseNativeEncryptor();
}
