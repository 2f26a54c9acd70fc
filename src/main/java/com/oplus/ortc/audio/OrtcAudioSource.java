package com.oplus.ortc.audio;

/**
 * Where the engine takes audio to send instead of the microphone, set on the audio device module.
 */
public interface OrtcAudioSource {
}
