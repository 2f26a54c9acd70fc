// Stand-in for the media engine's SoftwareVideoEncoderFactory (WebRTC API under com.oplus.ortc):
// the codecs a software encoder offers.
package com.oplus.ortc;

import java.util.HashMap;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[] {
                new VideoCodecInfo("VP8", new HashMap<>()), new VideoCodecInfo("VP9", new HashMap<>())};
    }
}
