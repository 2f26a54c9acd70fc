package com.oplus.ortc.engine.audio;

/**
 * Audio device events an engine listener receives.
 */
public interface IOrtcAudioListener {
    void onAudioRecordCreateFailed();

    void onAudioPlaybackFreezeState(long totalFreezeCount, long totalFreezeTime, long longestFreezeTime,
            long nearStallTotalFreezeTime, long nearStallLongestFreezeTime);
}
