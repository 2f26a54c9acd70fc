// Stand-in for the media engine's VideoDecoderFactory (WebRTC API under com.oplus.ortc).
package com.oplus.ortc;

public interface VideoDecoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
