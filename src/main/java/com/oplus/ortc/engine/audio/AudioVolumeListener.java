package com.oplus.ortc.engine.audio;

import java.util.List;

/**
 * Receives the audio level of each sending and receiving user at the polling interval.
 */
public interface AudioVolumeListener {
    void onVolumeDetected(List<VolumeInfo> volumes);
}
