package com.oplus.ortc.engine.audio;

/**
 * A user's audio level, 0 to 100.
 */
public class VolumeInfo {
    public String mUserId;
    public int mVolume;
}
