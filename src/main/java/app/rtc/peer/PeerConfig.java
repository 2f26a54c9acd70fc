/*
 * Plain holder of one client's media settings in public mutable fields, each with a default.
 * parseEncoder turns a codec name into the VideoCodec enum and falls back to VP8.
 */
package app.rtc.peer;

import com.oplus.ortc.engine.def.OrtcParams;

import java.util.Locale;

/**
 * Media settings of one peer connection client, taken from the engine's OrtcParams.
 */
public class PeerConfig {
    public enum VideoCodec {
        VP8,
        VP9,
        H264_BASE_LINE,
        H264_HIGH_PROFILE,
        MULTIPLEX,
    }

    public String peerId;
    public String displayName;

    public VideoCodec videoCodec = VideoCodec.VP8;
    public VideoCodec screenVideoCodec = VideoCodec.H264_HIGH_PROFILE;
    public boolean hardwareEncoderEnabled = true;
    public boolean softwareDecoderEnabled;
    public boolean decoderFallbackEnabled;
    public OrtcParams.VideoCodecMode videoCodecMode = OrtcParams.VideoCodecMode.NORMAL;
    /**
     * A single spatial layer and a single temporal layer by default.
     */
    public int spatialLayerNum = 1;
    public int temporalLayerNum = 1;
    public boolean multiplexEnabled;
    public boolean flexFecEnabled;
    public boolean e2eeEnabled;

    /**
     * The bitrate and delay fields after this have no initializer and start at 0.
     */
    public int videoMaxFrameRate = 30;
    public int videoMaxBitrateKbps;
    public int videoMinBitrateKbps;
    public int screenMaxFrameRate = 30;
    public int screenMaxBitrateKbps;
    public int screenMinBitrateKbps;
    public int minPlayoutDelayMs;
    public int maxPlayoutDelayMs;
    public int renderDelayMs;

    public boolean redForOpusEnabled;
    public boolean dtxEnabled;
    public boolean audioNackEnabled;
    public boolean enableNoiseSuppression = true;
    public boolean aiNoiseSuppressionEnabled;
    public boolean audioOutNsEnabled;
    public boolean audioDumpEnabled;

    /**
     * Default statistics interval of 2000 ms, which is two seconds.
     */
    public int statsIntervalMs = 2000;

    /**
     * "VP8", "VP9", "H264" (baseline), "H264_HIGH" and "MULTIPLEX", in any case; anything else
     * gives VP8.
     */
    public static VideoCodec parseEncoder(String encoder) {
        // Null is handled before toUpperCase, which would throw on it.
        if (encoder == null) {
            return VideoCodec.VP8;
        }
        // Locale.US keeps the upper-casing the same on every device locale. For example,
        // "h264_high" becomes "H264_HIGH" and then H264_HIGH_PROFILE.
        switch (encoder.toUpperCase(Locale.US)) {
            case "VP9":
                return VideoCodec.VP9;
            case "H264":
            // Three spellings all lead to baseline H264.
            case "H264_BASELINE":
            case "H264_BASE_LINE":
                return VideoCodec.H264_BASE_LINE;
            case "H264_HIGH":
            case "H264_HIGH_PROFILE":
                return VideoCodec.H264_HIGH_PROFILE;
            case "MULTIPLEX":
                return VideoCodec.MULTIPLEX;
            default:
                return VideoCodec.VP8;
        }
    }
}
