// Stand-in for the media engine's FrameDecryptor (WebRTC API under com.oplus.ortc, with the
// vendor's releaseNativeDecryptor).
package com.oplus.ortc;

public interface FrameDecryptor {
    void releaseNativeDecryptor();
}
