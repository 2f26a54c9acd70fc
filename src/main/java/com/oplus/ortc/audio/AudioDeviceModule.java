/*
 * Declares an audio device component: passing playback and recorded byte buffers, attaching
 * external sinks and sources, playback capture started from an Intent, mute and volume controls, a
 * native handle as a long, recording start and release.
 */
package com.oplus.ortc.audio;

import android.content.Intent;

public interface AudioDeviceModule {

    void pullPlaybackAudioFrame(byte[] audioData, int bytesPerSample);

    void dataIsRecorded(byte[] audioData, int size);

    void setSystemAudioUid(int systemAudioUid);

    void setExternalAudioSink(OrtcAudioSink audioSink);

    void setExternalAudioSource(OrtcAudioSource audioSource);

    void startPlaybackCapture(Intent mediaProjectionIntent);

    void stopPlaybackCapture();

    void muteRemoteAudioStream(boolean isMute);

    void setMicrophoneMute(boolean mute);

    void setSpeakerMute(boolean mute);

    void adjustPlaybackVolume(int volumePercent);

    void adjustRecordVolume(int volumePercent);

    long getNativeAudioDeviceModulePointer();

    void release();

    int startAudioRecording();
}
