// Stand-in for the media engine's DefaultVideoDecoderFactory (WebRTC API under com.oplus.ortc):
// software codecs plus H264, with the platform software decoder as fallback when asked.
package com.oplus.ortc;

import java.util.HashMap;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    private final boolean platformSoftwareFallback;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext, boolean platformSoftwareFallback) {
        this.platformSoftwareFallback = platformSoftwareFallback;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[] {new VideoCodecInfo("H264", new HashMap<>()),
                new VideoCodecInfo("VP8", new HashMap<>()), new VideoCodecInfo("VP9", new HashMap<>())};
    }
}
