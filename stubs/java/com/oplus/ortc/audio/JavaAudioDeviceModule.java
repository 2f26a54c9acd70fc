// Stand-in for the media engine's JavaAudioDeviceModule (WebRTC API under com.oplus.ortc.audio,
// with the vendor's playback capture, external source/sink and freeze callback). It is a plain
// audio device: it keeps the settings it is given, reports recording start and stop to its state
// callback and hands pushed samples to the samples-ready callback. No microphone or speaker is
// opened.
package com.oplus.ortc.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public interface AudioRecordStateCallback {
        void onWebRtcAudioRecordStart();

        void onWebRtcAudioRecordStop();
    }

    public interface AudioTrackStateCallback {
        void onWebRtcAudioTrackStart();

        void onWebRtcAudioTrackStop();
    }

    public interface AudioFreezeStateCallback {
        void onAudioPlaybackFreezeState(long freezeCount, long dt, long totalFreeze, long lastFreeze, long durFreeze);
    }

    public static class AudioSamples {
        private final int audioFormat;
        private final int channelCount;
        private final int sampleRate;
        private final byte[] data;

        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            this.audioFormat = audioFormat;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.data = data;
        }

        public int getAudioFormat() { return audioFormat; }
        public int getChannelCount() { return channelCount; }
        public int getSampleRate() { return sampleRate; }
        public byte[] getData() { return data; }
    }

    public interface AudioRecordSamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * Fixed at 48000 here, whereas WebRTC's builder starts from the device's native input rate
         * as the audio manager reports it.
         */
        private int inputSampleRate = 48000;
        private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        private boolean useStereoInput;
        private boolean enableAudioDump;
        /**
         * The error and track-state callbacks are stored but never called here, so no init, start,
         * runtime or playback start and stop events reach them, whereas WebRTC's module reports
         * these through them.
         */
        private AudioRecordErrorCallback audioRecordErrorCallback;
        private AudioTrackErrorCallback audioTrackErrorCallback;
        private AudioRecordStateCallback audioRecordStateCallback;
        private AudioTrackStateCallback audioTrackStateCallback;
        private AudioFreezeStateCallback audioFreezeStateCallback;
        private AudioRecordSamplesReadyCallback samplesReadyCallback;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setInputSampleRate(int inputSampleRate) {
            this.inputSampleRate = inputSampleRate;
            return this;
        }

        public Builder setAudioFormat(int audioFormat) {
            this.audioFormat = audioFormat;
            return this;
        }

        public Builder setUseStereoInput(boolean useStereoInput) {
            this.useStereoInput = useStereoInput;
            return this;
        }

        public Builder setEnableAudioDump(boolean enableAudioDump) {
            this.enableAudioDump = enableAudioDump;
            return this;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            this.audioRecordErrorCallback = callback;
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            this.audioTrackErrorCallback = callback;
            return this;
        }

        public Builder setAudioRecordStateCallback(AudioRecordStateCallback callback) {
            this.audioRecordStateCallback = callback;
            return this;
        }

        public Builder setAudioTrackStateCallback(AudioTrackStateCallback callback) {
            this.audioTrackStateCallback = callback;
            return this;
        }

        public Builder setAudioFreezeStateCallback(AudioFreezeStateCallback callback) {
            this.audioFreezeStateCallback = callback;
            return this;
        }

        public Builder setAudioRecordSamplesReadyCallback(AudioRecordSamplesReadyCallback callback) {
            this.samplesReadyCallback = callback;
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(this);
        }
    }

    private final Builder settings;
    private boolean recording;
    private boolean playbackCapturing;
    private boolean microphoneMute;
    private boolean speakerMute;
    private boolean remoteAudioMuted;
    private int systemAudioUid;
    private int playbackVolumePercent = 100;
    private int recordVolumePercent = 100;
    private OrtcAudioSink externalAudioSink;
    private OrtcAudioSource externalAudioSource;
    private boolean released;

    private JavaAudioDeviceModule(Builder builder) {
        settings = builder;
    }

    @Override
    public synchronized void pullPlaybackAudioFrame(byte[] audioData, int bytesPerSample) {
        java.util.Arrays.fill(audioData, (byte) 0);
    }

    @Override
    public void dataIsRecorded(byte[] audioData, int size) {
        final AudioRecordSamplesReadyCallback callback;
        synchronized (this) {
            // While the microphone is muted no samples reach the callback at all, whereas WebRTC's
            // recording thread still delivers each buffer, filled with zeros.
            if (released || microphoneMute) {
                return;
            }
            callback = settings.samplesReadyCallback;
        }
        if (callback != null) {
            final byte[] copy = java.util.Arrays.copyOf(audioData, Math.min(size, audioData.length));
            callback.onWebRtcAudioRecordSamplesReady(new AudioSamples(settings.audioFormat,
                    settings.useStereoInput ? 2 : 1, settings.inputSampleRate, copy));
        }
    }

    @Override
    public synchronized void setSystemAudioUid(int systemAudioUid) {
        this.systemAudioUid = systemAudioUid;
    }

    @Override
    public synchronized void setExternalAudioSink(OrtcAudioSink audioSink) {
        externalAudioSink = audioSink;
    }

    @Override
    public synchronized void setExternalAudioSource(OrtcAudioSource audioSource) {
        externalAudioSource = audioSource;
    }

    @Override
    public void startPlaybackCapture(Intent mediaProjectionIntent) {
        synchronized (this) {
            playbackCapturing = true;
        }
        startAudioRecording();
    }

    @Override
    public void stopPlaybackCapture() {
        final boolean wasCapturing;
        synchronized (this) {
            wasCapturing = playbackCapturing;
            playbackCapturing = false;
        }
        if (wasCapturing && settings.audioRecordStateCallback != null) {
            settings.audioRecordStateCallback.onWebRtcAudioRecordStop();
        }
    }

    @Override
    public synchronized void muteRemoteAudioStream(boolean isMute) {
        remoteAudioMuted = isMute;
    }

    @Override
    public synchronized void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    @Override
    public synchronized void setSpeakerMute(boolean mute) {
        // Nothing here reads this flag, whereas WebRTC's module writes silence to the speaker
        // while it is set.
        speakerMute = mute;
    }

    @Override
    public synchronized void adjustPlaybackVolume(int volumePercent) {
        playbackVolumePercent = volumePercent;
    }

    @Override
    public synchronized void adjustRecordVolume(int volumePercent) {
        recordVolumePercent = volumePercent;
    }

    @Override
    public long getNativeAudioDeviceModulePointer() {
        // Always 0 because no native module exists, whereas WebRTC returns the address of the
        // native audio device module it creates.
        return 0;
    }

    @Override
    public void release() {
        final boolean wasRecording;
        synchronized (this) {
            wasRecording = recording;
            recording = false;
            playbackCapturing = false;
            released = true;
        }
        if (wasRecording && settings.audioRecordStateCallback != null) {
            settings.audioRecordStateCallback.onWebRtcAudioRecordStop();
        }
    }

    @Override
    public int startAudioRecording() {
        synchronized (this) {
            if (released) {
                return -1;
            }
            recording = true;
        }
        if (settings.audioRecordStateCallback != null) {
            settings.audioRecordStateCallback.onWebRtcAudioRecordStart();
        }
        return 0;
    }
}
