// Stand-in for the media engine's VideoEncoderFactory (WebRTC API under com.oplus.ortc).
package com.oplus.ortc;

public interface VideoEncoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
