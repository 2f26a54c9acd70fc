package com.oplus.ortc.audio;

/**
 * Where an app takes the engine's playback audio instead of the speaker, set on the audio device
 * module.
 */
public interface OrtcAudioSink {
}
