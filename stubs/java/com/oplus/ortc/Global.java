// Stand-in for the media engine's Global settings (a vendor addition to the WebRTC API under
// com.oplus.ortc): process-wide values the engine reads.
package com.oplus.ortc;

import android.media.projection.MediaProjection;

public class Global {
    private static volatile int sSdkRunningMode;
    private static volatile MediaProjection sMediaProjection;
    private static volatile int sAudioInputMode;
    private static volatile int sAudioStreamType;
    private static volatile boolean sMeet;

    /** 1 runs the SDK in debug mode (verbose logging), 0 in normal mode. */
    public static void setSdkRunningMode(int mode) {
        sSdkRunningMode = mode;
    }

    public static boolean isRunningDebugMode() {
        return sSdkRunningMode == 1;
    }

    /** Whether the engine runs for the meeting product; the share-screen app never sets it. */
    public static boolean isMeet() {
        return sMeet;
    }

    public static void setMediaProjection(MediaProjection mediaProjection) {
        sMediaProjection = mediaProjection;
    }

    public static MediaProjection getMediaProjection() {
        return sMediaProjection;
    }

    public static void setAudioInputMode(int mode) {
        sAudioInputMode = mode;
    }

    public static int getAudioInputMode() {
        return sAudioInputMode;
    }

    public static void setAudioStreamType(int type) {
        sAudioStreamType = type;
    }

    public static int getAudioStreamType() {
        return sAudioStreamType;
    }
}
