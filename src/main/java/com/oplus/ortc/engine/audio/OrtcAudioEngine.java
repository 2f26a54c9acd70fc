/*
 * Manages one call's local audio: a device module (mAdm) and a local track and source made by a
 * peer connection factory. Mute, enable, sink, source and uid settings asked for before the module
 * or track exists are stored with a SettingsState. They are applied when createJavaAudioDevice or
 * createAudioTrack runs. Microphone and system (playback-capture) recording move a process-wide
 * input mode held in Global between mic, capture and mixer. setPeerConnectionFactory must come
 * before getAudioTrack, and most other calls return -1 or do nothing until createJavaAudioDevice
 * has set mAdm.
 */
package com.oplus.ortc.engine.audio;

import app.rtc.peer.PeerConfig;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.text.TextUtils;

import com.oplus.ortc.AudioSource;
import com.oplus.ortc.AudioTrack;
import com.oplus.ortc.Global;
import com.oplus.ortc.Logging;
import com.oplus.ortc.MediaConstraints;
import com.oplus.ortc.PeerConnectionFactory;
import com.oplus.ortc.audio.AudioDeviceModule;
import com.oplus.ortc.audio.JavaAudioDeviceModule;
import com.oplus.ortc.audio.OrtcAudioSink;
import com.oplus.ortc.audio.OrtcAudioSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrtcAudioEngine {
    public static final String TAG = "OrtcAudioEngine";
    /**
     * Set only by createJavaAudioDevice; null until then, so callers that need it return -1,
     * return false or skip the call.
     */
    public AudioDeviceModule mAdm = null;
    public AudioTrack mLocalAudioTrack = null;
    public AudioSource mAudioSource = null;
    public OrtcAudioSource mExternalAudioSource = null;
    public OrtcAudioSink mExternalAudioSink = null;
    public PeerConnectionFactory mPeerConnectionFactory = null;
    public Intent mMediaProjectionIntent = null;
    /**
     * Last accepted value from adjustRecordVolume; out-of-range requests leave it unchanged.
     */
    public int mRecordVolume = 0;
    public int mPlaybackVolume = 0;
    /**
     * Inclusive upper bound checked by adjustRecordVolume; the lower bound there is 0.
     */
    public static final int MAX_AUDIORECORD_VOLUME = 300;
    /**
     * Inclusive upper bound checked by adjustPlaybackVolume; the lower bound there is 0.
     */
    public static final int MAX_PLAYBACK_VOLUME = 10;
    /**
     * Used by getDefaultSampleRate when the output rate property is missing or fails to parse.
     */
    public static final int DEFAULT_INPUT_SAMPLE_RATE_HZ = 48000;
    /**
     * Rates outside the inclusive range 8000..48000 are dropped by inputSampleRateCheck, so the
     * builder keeps its own rate.
     */
    public static final int MAX_INPUT_SAMPLE_RATE_HZ = 48000;
    public static final int MIN_INPUT_SAMPLE_RATE_HZ = 8000;
    /**
     * Read only by initSettingsParams, which pushes it when positive; setSystemAudioUid writes to
     * the module and does not store into this field.
     */
    public int mSystemAudioUid = 0;

    /**
     * May be null; each callback that uses it checks first.
     */
    public IOrtcAudioListener mListener = null;
    public MediaConstraints mAudioConstraints;
    /**
     * UNSET means enableLocalAudio was never called, so createAudioTrack leaves the new track's
     * enabled flag alone.
     */
    public SettingsState mLocalAudioState = SettingsState.UNSET;
    public boolean mLocalAudioEnabled = true;
    /**
     * Tracks whether mSpeakerMute still has to be pushed to the module once it is created.
     */
    public SettingsState mMuteRemoteAudioState = SettingsState.UNSET;
    public boolean mSpeakerMute = false;
    /**
     * Tracks whether mMicMuted still has to be pushed to the module once it is created.
     */
    public SettingsState mMicMuteState = SettingsState.UNSET;
    public boolean mMicMuted = false;

    /**
     * Lifecycle of a deferred setting: UNSET means never requested, SETTING means stored but not
     * yet applied, SET means applied to the module or track.
     */
    public enum SettingsState {
        /**
         * Inital settings
         */
        UNSET,
        /**
         * Settings not applied
         */
        SETTING,
        /**
         * Settings applied
         */
        SET
    }

    /**
     * Set by startMicRecording and cleared by stopMicRecording; used together with the global
     * input mode to choose mode transitions.
     */
    public boolean mMicRecording = false;
    /**
     * True between startSystemRecording and stopSystemRecording; setSystemAudioUid uses it to
     * decide whether capture must be restarted.
     */
    public boolean mSystemRecording = false;
    /**
     * Cleared by disableAudio and set by enableAudio; those calls do not touch mSpeakerMute or
     * mLocalAudioEnabled.
     */
    public boolean mEnableAudio = true;
    /**
     * Added as "false" only when noise suppression is turned off in the peer config.
     */
    public static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    /**
     * Added as "true" only when AI noise suppression is turned on in the peer config.
     */
    public static final String AUDIO_AI_NOISE_SUPPRESSION_CONSTRAINT = "ortcAINoiseSuppression";
    public boolean mEnableNoiseSuppression = true;
    public boolean mEnableAINoiseSuppression = false;
    public Context mContext = null;
    /**
     * Nullable; when null, createJavaAudioDevice leaves the builder's sample rate, encoding and
     * stereo settings untouched.
     */
    public final OrtcAudioFormat mOrtcAudioFormat;

    /**
     * Chainable holder for the requested capture format; createJavaAudioDevice validates each
     * field and skips invalid ones. With the zero defaults, rate 0 fails the range check and
     * encoding 0 maps to ENCODING_INVALID, so neither is applied.
     */
    public static class OrtcAudioFormat {
        public int mInputAudioFormat;
        public int mInputSampleRate;
        public boolean mUseStereoInput;

        public OrtcAudioFormat setUseStereoInput(boolean useStereoInput) {
            mUseStereoInput = useStereoInput;
            return this;
        }

        public OrtcAudioFormat setInputAudioFormat(int inputAudioFormat) {
            mInputAudioFormat = inputAudioFormat;
            return this;
        }

        public OrtcAudioFormat setInputSampleRate(int inputSampleRate) {
            mInputSampleRate = inputSampleRate;
            return this;
        }
    }

    /**
     * Only stores its arguments; no module, source or track is created here.
     */
    public OrtcAudioEngine(Context context, IOrtcAudioListener listener,
                           @Nullable OrtcAudioFormat ortcAudioFormat) {
        mContext = context;
        mListener = listener;
        mOrtcAudioFormat = ortcAudioFormat;
    }

    /**
     * With no module yet the call is dropped, and the uid is not remembered for later.
     */
    public void setSystemAudioUid(int uid) {
        if (mAdm != null) {
            if (mSystemRecording) {
                Logging.d(TAG, "setSystemAudioUid uid=" + uid);
                // restart playback capture so the new uid takes effect
                mAdm.stopPlaybackCapture();
                // Capture is stopped before the uid changes and started again afterwards; without
                // the restart the new uid would not apply to a capture session that is already
                // running.
                mAdm.setSystemAudioUid(uid);

                // Reuses the intent stored by startSystemRecording.
                mAdm.startPlaybackCapture(mMediaProjectionIntent);
            } else {
                mAdm.setSystemAudioUid(uid);
            }
        }
    }

    /**
     * peerConfig must not be null. The noise-suppression flags read here are used only when
     * createAudioSource first builds its constraints, so they must be set before the first
     * getAudioTrack.
     */
    public void setPeerConnectionFactory(
            @NotNull PeerConnectionFactory peerConnectionFactory, PeerConfig peerConfig) {
        mPeerConnectionFactory = peerConnectionFactory;
        mEnableAINoiseSuppression = peerConfig.aiNoiseSuppressionEnabled;
        mEnableNoiseSuppression = peerConfig.enableNoiseSuppression;
    }

    /**
     * Idempotent: an existing source is kept as is, even if the noise flags have changed since.
     * Returns false only when no factory is set.
     */
    private boolean createAudioSource() {
        Logging.i(TAG, "createAudioSource()");
        if (mAudioSource != null) {
            Logging.i(TAG, "mAudioSource is already created");
            return true;
        }

        if (mPeerConnectionFactory == null) {
            Logging.e(TAG, "createAudioSource() fail, mPeerConnectionFactory is null");
            return false;
        }

        // With the defaults (suppression on, AI suppression off), neither branch adds a pair and
        // the constraints stay empty.
        mAudioConstraints = new MediaConstraints();
        if (!mEnableNoiseSuppression) {
            Logging.i(TAG, "Disable NoiseSuppression");
            mAudioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                    AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));
        }
        if (mEnableAINoiseSuppression) {
            Logging.i(TAG, "Enable AINoiseSuppression");
            mAudioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                    AUDIO_AI_NOISE_SUPPRESSION_CONSTRAINT, "true"));
        }

        mAudioSource = mPeerConnectionFactory.createAudioSource(mAudioConstraints);
        return true;
    }

    /**
     * Creates the track at most once, with its source, and then replays a pending enableLocalAudio
     * request; with no factory it returns and the track stays null.
     */
    private void createAudioTrack(String trackId) {
        Logging.d(TAG, "createAudioTrack()");
        if (mLocalAudioTrack != null) {
            Logging.d(TAG, "local track is already created");
            return;
        }
        if (mPeerConnectionFactory == null) {
            Logging.e(TAG, "createAudioTrack failed, PCFactory is null");
            return;
        }

        if (createAudioSource()) {
            mLocalAudioTrack = mPeerConnectionFactory.createAudioTrack(trackId, mAudioSource);
            // Only when enableLocalAudio ran earlier is the stored flag applied to the new track;
            // otherwise the track keeps its initial enabled state.
            if (mLocalAudioState != SettingsState.UNSET) {
                mLocalAudioState = SettingsState.SET;
                setEnabled(mLocalAudioEnabled);
            }
        }
    }

    /**
     * Shared by enableLocalAudio, the recording start and stop methods, and enable/disableAudio.
     * Returns false without a track, leaving any SETTING state for createAudioTrack to finish.
     */
    private boolean setEnabled(boolean enable) {
        if (mLocalAudioTrack == null) {
            Logging.w(TAG, "local track not created");
            return false;
        }
        // Marks a pending enableLocalAudio request as applied now that a track exists.
        if (SettingsState.SETTING == mLocalAudioState) {
            mLocalAudioState = SettingsState.SET;
        }
        Logging.d(TAG, "setEnabled " + enable);
        return mLocalAudioTrack.setEnabled(enable);
    }

    public int enableAudioVolumeIndication() {
        return 0;
    }

    public int playAudioEffect() {
        return 0;
    }

    public int stopAudioEffect() {
        return 0;
    }

    public int startAudioMixing() {
        return 0;
    }

    public int stopAudioMixing() {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int startAudioRecording(String filePath) {
        return 0;
    }

    /**
     * Returns 0 as an out-of-range sentinel: 44100 passes unchanged, while 96000 or 4000 yields 0.
     */
    private int inputSampleRateCheck(int inputSampleRate) {
        if (inputSampleRate > MAX_INPUT_SAMPLE_RATE_HZ
                || inputSampleRate < MIN_INPUT_SAMPLE_RATE_HZ) {
            Logging.w(TAG, "inputSampleRateCheck input sample rate:"
                    + inputSampleRate + " is out of range");
            return 0;
        }

        return inputSampleRate;
    }

    /**
     * Reads the device output rate through AudioManager; a missing property or a parse failure
     * keeps 48000. The result is used only for a log comparison.
     */
    private int getDefaultSampleRate() {
        int sampleRateHz = DEFAULT_INPUT_SAMPLE_RATE_HZ;
        try {
            AudioManager audioManager =
                    ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE));
            String sampleRateString = audioManager.getProperty(
                    AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            sampleRateHz = sampleRateString == null
                    ? DEFAULT_INPUT_SAMPLE_RATE_HZ : Integer.parseInt(sampleRateString);
        } catch (Exception e) {
            Logging.w(TAG, "getDefaultSampleRate exception");
        }
        Logging.d(TAG, "getDefaultSampleRate sampleRateHz =" + sampleRateHz);
        return sampleRateHz;
    }

    /**
     * Maps ENCODING_DEFAULT to 16-bit PCM, keeps 8-bit, 16-bit and float PCM, and turns any other
     * value into ENCODING_INVALID, which the caller skips.
     */
    private int inputAudioFormatCheck(int inputAudioFormat) {
        if (inputAudioFormat == AudioFormat.ENCODING_DEFAULT) {
            inputAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
        } else if (inputAudioFormat == AudioFormat.ENCODING_PCM_16BIT
                || inputAudioFormat == AudioFormat.ENCODING_PCM_8BIT
                || inputAudioFormat == AudioFormat.ENCODING_PCM_FLOAT) {
            Logging.d(TAG, "inputAudioFormatCheck audio format is ok");
        } else {
            Logging.w(TAG, "Unsupported sample encoding " + inputAudioFormat
                    + ". Should be ENCODING_PCM_8BIT, ENCODING_PCM_16BIT, or ENCODING_PCM_FLOAT.");
            inputAudioFormat = AudioFormat.ENCODING_INVALID;
        }

        return inputAudioFormat;
    }

    /**
     * Builds a new device module with logging callbacks, the optional samples callback and the
     * validated format, stores it in mAdm and replays stored settings. Each call replaces mAdm.
     */
    public AudioDeviceModule createJavaAudioDevice(
            JavaAudioDeviceModule.AudioRecordSamplesReadyCallback callback,
            boolean enableAudioDump) {
        Logging.d(TAG, "createJavaAudioDevice() callback:" + callback);
        // Set audio record error callbacks.
        JavaAudioDeviceModule.AudioRecordErrorCallback errorCallback =
                new JavaAudioDeviceModule.AudioRecordErrorCallback() {
                    @Override
                    public void onWebRtcAudioRecordInitError(String errorMessage) {
                        // An empty message is only logged, and the listener is not told.
                        if (TextUtils.isEmpty(errorMessage)) {
                            Logging.w(TAG, "onWebRtcAudioRecordInitError"
                                    + " abort, errorMessage is empty");
                            return;
                        }
                        Logging.e(TAG, "onWebRtcAudioRecordInitError: " + errorMessage);
                        if (mListener != null) {
                            mListener.onAudioRecordCreateFailed();
                        }
                    }

                    @Override
                    public void onWebRtcAudioRecordStartError(
                            JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode,
                            String errorMessage) {
                        Logging.e(TAG, "onWebRtcAudioRecordStartError: " + errorCode + ". "
                                + errorMessage);
                    }

                    @Override
                    public void onWebRtcAudioRecordError(String errorMessage) {
                        Logging.e(TAG, "onWebRtcAudioRecordError: " + errorMessage);
                    }
                };

        // Set audio track error callbacks.
        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback =
                new JavaAudioDeviceModule.AudioTrackErrorCallback() {
                    @Override
                    public void onWebRtcAudioTrackInitError(String errorMessage) {
                        Logging.e(TAG, "onWebRtcAudioTrackInitError: " + errorMessage);
                    }

                    @Override
                    public void onWebRtcAudioTrackStartError(
                            JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode,
                            String errorMessage) {
                        Logging.e(TAG, "onWebRtcAudioTrackStartError: " + errorCode + ". "
                                + errorMessage);
                    }

                    @Override
                    public void onWebRtcAudioTrackError(String errorMessage) {
                        Logging.e(TAG, "onWebRtcAudioTrackError: " + errorMessage);
                    }
                };

        JavaAudioDeviceModule.AudioRecordStateCallback recordStateCallback =
                new JavaAudioDeviceModule.AudioRecordStateCallback() {
                    @Override
                    public void onWebRtcAudioRecordStart() {
                        Logging.d(TAG, "Audio recording starts");
                    }

                    @Override
                    public void onWebRtcAudioRecordStop() {
                        Logging.d(TAG, "Audio recording stops");
                    }
                };

        JavaAudioDeviceModule.AudioTrackStateCallback trackStateCallback =
                new JavaAudioDeviceModule.AudioTrackStateCallback() {
                    @Override
                    public void onWebRtcAudioTrackStart() {
                        Logging.d(TAG, "Audio playout starts");
                    }

                    @Override
                    public void onWebRtcAudioTrackStop() {
                        Logging.d(TAG, "Audio playout stops");
                    }
                };

        JavaAudioDeviceModule.AudioFreezeStateCallback freezeStateCallback =
                new JavaAudioDeviceModule.AudioFreezeStateCallback() {

                    // Forwards the playback freeze statistics to the listener unchanged.
                    @Override
                    public void onAudioPlaybackFreezeState(long freezeCount, long dt,
                            long totalFreeze, long lastFreeze, long durFreeze) {
                        Logging.d(TAG, "report playback freeze state");
                        if (mListener != null) {
                            mListener.onAudioPlaybackFreezeState(freezeCount, dt,
                                    totalFreeze, lastFreeze, durFreeze);
                        }
                    }
                };

        JavaAudioDeviceModule.Builder builder =
                JavaAudioDeviceModule.builder(mContext)
                        .setAudioRecordErrorCallback(errorCallback)
                        .setAudioTrackErrorCallback(audioTrackErrorCallback)
                        .setAudioRecordStateCallback(recordStateCallback)
                        .setAudioTrackStateCallback(trackStateCallback)
                        .setAudioFreezeStateCallback(freezeStateCallback)
                        .setEnableAudioDump(enableAudioDump);

        if (callback != null) {
            Logging.d(TAG, "enable audio record samples callback");
            builder.setAudioRecordSamplesReadyCallback(callback);
        }

        if (mOrtcAudioFormat != null) {
            int inputSampleRate = inputSampleRateCheck(mOrtcAudioFormat.mInputSampleRate);
            if (inputSampleRate > 0) {

                // The comparison only logs; the requested rate is set either way.
                if (inputSampleRate != getDefaultSampleRate()) {
                    Logging.d(TAG, "getInputSampleRate() input sample rate [" + inputSampleRate
                            + " Hz]," + " is different from default rate [ "
                            + getDefaultSampleRate() + " Hz]");
                }

                builder.setInputSampleRate(inputSampleRate);
            }

            int inputAudioFormat = inputAudioFormatCheck(mOrtcAudioFormat.mInputAudioFormat);
            // Excludes ENCODING_INVALID, which is 0, so an unsupported encoding leaves the
            // builder's default.
            if (inputAudioFormat > 0) {
                builder.setAudioFormat(inputAudioFormat);
            }

            builder.setUseStereoInput(mOrtcAudioFormat.mUseStereoInput);
        }

        mAdm = builder.createAudioDeviceModule();

        // Must follow the assignment of mAdm, because initSettingsParams calls the module
        // directly.
        initSettingsParams();

        return mAdm;
    }

    /**
     * Applies every setting stored while mAdm was null: mute states that are no longer UNSET, plus
     * the external sink, the external source and a positive uid.
     */
    private void initSettingsParams() {
        if (mMuteRemoteAudioState != SettingsState.UNSET) {
            mMuteRemoteAudioState = SettingsState.SET;
            mAdm.setSpeakerMute(mSpeakerMute);
        }

        if (mMicMuteState != SettingsState.UNSET) {
            mMicMuteState = SettingsState.SET;
            Logging.d(TAG, "initSetParams " + mMicMuted);
            mAdm.setMicrophoneMute(mMicMuted);
        }

        if (mExternalAudioSink != null) {
            mAdm.setExternalAudioSink(mExternalAudioSink);
        }

        if (mExternalAudioSource != null) {
            mAdm.setExternalAudioSource(mExternalAudioSource);
        }

        if (mSystemAudioUid > 0) {
            mAdm.setSystemAudioUid(mSystemAudioUid);
        }
    }

    /**
     * The request is always stored. -1 means it is waiting for createJavaAudioDevice, which
     * applies it through initSettingsParams.
     */
    public int muteLocalAudioStream(boolean mute) {
        mMicMuteState = SettingsState.SETTING;
        mMicMuted = mute;

        if (mAdm != null) {
            mMicMuteState = SettingsState.SET;
            Logging.d(TAG, "muteLocalAudioStream " + mute);
            mAdm.setMicrophoneMute(mute);
            return 0;
        }

        return -1;
    }

    public int muteRemoteAudioStream(boolean mute) {
        // If we're already set, don't bother re-setting
        if (mSpeakerMute == mute) {
            // mSpeakerMute starts false, so an unmute request before any mute returns 0 and leaves
            // the state UNSET; nothing is then pushed at module creation.
            Logging.i(TAG, "Speaker has been in the status we want, return zero");
            return 0;
        }

        // Stored first so a module created later applies it; -1 means it is deferred.
        mMuteRemoteAudioState = SettingsState.SETTING;
        mSpeakerMute = mute;

        if (mAdm != null) {
            mMuteRemoteAudioState = SettingsState.SET;
            mAdm.setSpeakerMute(mute);
            return 0;
        }

        return -1;
    }

    /**
     * Stores the flag even when no track exists; createAudioTrack then applies it and returns -1
     * here in the meantime.
     */
    public int enableLocalAudio(boolean enabled) {
        mLocalAudioState = SettingsState.SETTING;
        mLocalAudioEnabled = enabled;

        if (setEnabled(enabled)) {
            return 0;
        }
        return -1;
    }

    /**
     * Needs both the module and the track. It overrides playback and capture without changing the
     * stored mute or enable flags, so enableAudio can restore them.
     */
    public int disableAudio() {
        if (mAdm == null || mLocalAudioTrack == null) {
            Logging.w(TAG, "disableAudio fail");
            return -1;
        }
        mEnableAudio = false;
        mAdm.setSpeakerMute(true);
        setEnabled(false);
        return 0;
    }

    /**
     * Restores the stored speaker mute and local enable flag that disableAudio overrode.
     */
    public int enableAudio() {
        if (mAdm == null || mLocalAudioTrack == null) {
            Logging.w(TAG, "enableAudio fail");
            return -1;
        }
        mEnableAudio = true;
        mAdm.setSpeakerMute(mSpeakerMute);
        setEnabled(mLocalAudioEnabled);
        return 0;
    }

    public boolean isSystemAudioRecordSupported() {
        return true;
    }

    /**
     * Kept in Global, so the value is shared process-wide rather than held per engine.
     */
    public void setMediaProjection(MediaProjection mediaProjection) {
        Global.setMediaProjection(mediaProjection);
    }

    public MediaProjection getMediaProjection() {
        return Global.getMediaProjection();
    }

    /**
     * Global mode read by the is*Mode helpers; every engine in the process sees the same value.
     */
    public void setAudioInputMode(int mode) {
        Global.setAudioInputMode(mode);
    }

    public int getAudioInputMode() {
        return Global.getAudioInputMode();
    }

    public boolean getLocalTrackEnable() {
        if (mLocalAudioTrack == null) {
            Logging.w(TAG, "local track not created");
            return false;
        }
        return mLocalAudioTrack.enabled();
    }

    public boolean getRemoteAudioStreamMuted() {
        if (SettingsState.SETTING == mMuteRemoteAudioState) {
            return !mSpeakerMute;
        }
        return mSpeakerMute;
    }

    public void setAudioStreamType(int type) {
        Global.setAudioStreamType(type);
    }

    public int getAudioStreamType() {
        return Global.getAudioStreamType();
    }

    /**
     * The whole array is passed as recorded data, with its full length.
     */
    public int pushExternalAudioFrame(byte[] audioData, long timestamp) {
        if (mAdm != null) {
            mAdm.dataIsRecorded(audioData, audioData.length);
            return 0;
        }
        return -1;
    }

    /**
     * Creates the track on first use with the fixed id "audioinput"; still returns null if no
     * factory is set.
     */
    public AudioTrack getAudioTrack() {
        if (mLocalAudioTrack == null) {
            createAudioTrack("audioinput");
        }
        return mLocalAudioTrack;
    }

    /**
     * Accepts 0..300 inclusive and only when a module exists; for example 350, or any value before
     * createJavaAudioDevice, returns -1 and keeps mRecordVolume.
     */
    public int adjustRecordVolume(int recordVolume) {
        Logging.d(TAG, "adjustRecordVolume: " + recordVolume);
        if (mAdm != null
                && recordVolume >= 0
                && recordVolume <= MAX_AUDIORECORD_VOLUME) {
            mRecordVolume = recordVolume;
            mAdm.adjustRecordVolume(recordVolume);
            return 0;
        }
        return -1;
    }

    /**
     * Accepts 0..10 inclusive and only when a module exists; other requests return -1 and keep
     * mPlaybackVolume.
     */
    public int adjustPlaybackVolume(int playbackVolume) {
        Logging.d(TAG, "adjustPlaybackVolume: " + playbackVolume);
        if (mAdm != null
                && playbackVolume >= 0
                && playbackVolume <= MAX_PLAYBACK_VOLUME) {
            mPlaybackVolume = playbackVolume;
            mAdm.adjustPlaybackVolume(playbackVolume);
            return 0;
        }
        return -1;
    }

    /**
     * Nulling the field lets a later createAudioSource build a new source.
     */
    public void releaseAudioSource() {
        if (mAudioSource != null) {
            mAudioSource.dispose();
            mAudioSource = null;
        }
    }

    /**
     * Nulling the field lets getAudioTrack create a new track later.
     */
    public void releaseAudioTrack() {
        if (mLocalAudioTrack == null) {
            return;
        }
        mLocalAudioTrack.dispose();
        mLocalAudioTrack = null;
    }

    /**
     * Stored so initSettingsParams can attach it to a module created later; -1 means it is
     * deferred.
     */
    public int setExternalAudioSink(OrtcAudioSink ortcAudioSink) {
        mExternalAudioSink = ortcAudioSink;
        if (mAdm != null) {
            mAdm.setExternalAudioSink(ortcAudioSink);
            return 0;
        }
        return -1;
    }

    /**
     * Stored so initSettingsParams can attach it to a module created later; -1 means it is
     * deferred.
     */
    public int setExternalAudioSource(OrtcAudioSource ortcAudioSource) {
        mExternalAudioSource = ortcAudioSource;
        if (mAdm != null) {
            mAdm.setExternalAudioSource(ortcAudioSource);
            return 0;
        }
        return -1;
    }

    public boolean isMicRecording() {
        return mMicRecording;
    }

    /**
     * Refuses to start again only when already recording in mic or mixer mode. Otherwise it
     * unmutes the microphone, picks the new input mode and enables the track if the user allows
     * it.
     */
    public boolean startMicRecording() {
        if (mMicRecording && (isMixerMode() || isMicMode())) {
            Logging.w(TAG, "mic recording is already started");
            return false;
        }

        if (mAdm != null) {
            mAdm.setMicrophoneMute(false);
        }

        // input modes: 0 = mic, 1 = capture, 2 = mixer
        int inputMode = getAudioInputMode();
        // Capture (1) becomes mixer (2) so system audio keeps flowing; mixer stays mixer; mic or
        // any other value becomes mic (0).
        switch(inputMode) {
            case 1:
                inputMode = 2;
                break;
            case 2:
                inputMode = 2;
                break;
            default:
                inputMode = 0;
                break;
        }
        setAudioInputMode(inputMode);
        mMicRecording = true;
        setEnabled(mLocalAudioEnabled);
        return true;
    }

    /**
     * Refuses only when not recording while in capture mode. Otherwise it mutes the microphone;
     * mixer drops back to capture, while mic mode disables the track, since nothing else feeds it.
     */
    public boolean stopMicRecording() {
        if (!mMicRecording && (isCaptureMode())) {
            Logging.w(TAG, "only in capture mode");
            return false;
        }

        if (mAdm != null) {
            mAdm.setMicrophoneMute(true);
        }
        mMicRecording = false;
        if (isMixerMode()) {
            setAudioInputMode(1);
        } else if (isMicMode()) {
            setEnabled(false);
        }

        return true;
    }

    public boolean isSystemRecording() {
        return mSystemRecording;
    }

    /**
     * initSystemRecording checks the module and selects the input mode first. The intent is kept
     * so setSystemAudioUid can restart capture with it.
     */
    public boolean startSystemRecording(Intent mediaProjectionIntent) {
        if (!initSystemRecording()) {
            return false;
        }

        mSystemRecording = true;
        mMediaProjectionIntent = mediaProjectionIntent;
        mAdm.startPlaybackCapture(mediaProjectionIntent);

        setEnabled(mLocalAudioEnabled);

        return true;
    }

    /**
     * Proceeds if the flag is set or the global mode is mixer or capture. It stops capture,
     * forgets the intent and returns the global mode to mic.
     */
    public boolean stopSystemRecording() {
        if (mAdm == null) {
            Logging.e(TAG, "adm is null");
            return false;
        }

        if (!mSystemRecording && (!isMixerMode() && !isCaptureMode())) {
            Logging.w(TAG, "not in system recording");
            return false;
        }

        mSystemRecording = false;

        mAdm.stopPlaybackCapture();
        mMediaProjectionIntent = null;

        // Checked before the mode is reset below, while the mode is still capture.
        if (isCaptureMode()) {
            setEnabled(mLocalAudioEnabled);
        }
        if (isMixerMode() || isCaptureMode()) {
            setAudioInputMode(0);
        }

        return true;
    }

    /**
     * Each of the three helpers reads the shared Global mode at call time.
     */
    private boolean isMixerMode() {
        return (2 == getAudioInputMode());
    }

    private boolean isCaptureMode() {
        return (1 == getAudioInputMode());
    }

    private boolean isMicMode() {
        return (getAudioInputMode() == 0);
    }

    public boolean isAudioEnabled() {
        return mEnableAudio;
    }

    public boolean isMicMuted() {
        return mMicMuted;
    }

    public int getPlaybackVolume() {
        return mPlaybackVolume;
    }

    public int getRecordVolume() {
        return mRecordVolume;
    }

    public int pullPlaybackAudioFrame(byte[] audioFrame, int lengthInByte) {
        if (mAdm != null) {
            mAdm.pullPlaybackAudioFrame(audioFrame, lengthInByte);
        }

        return 0;
    }

    /**
     * Returns the module's own result, or -1 when no module exists.
     */
    public int startAudioRecording() {
        if (mAdm != null) {
            return mAdm.startAudioRecording();
        }

        return -1;
    }

    public int stopAudioRecording() {
        return 0;
    }

    /**
     * Fails with no module, or when system recording is already active in capture or mixer mode.
     */
    private boolean initSystemRecording() {
        if (mAdm == null) {
            Logging.e(TAG, "adm is null");
            return false;
        }

        if (mSystemRecording && (isCaptureMode() || isMixerMode())) {
            Logging.w(TAG, "already in system recording");
            return false;
        }

        // mixer mode (2) while the mic records, capture mode (1) otherwise
        if (isMicMode() && mMicRecording) {
            setAudioInputMode(2);
        } else {
            setAudioInputMode(1);
        }

        return true;
    }

    /**
     * Resets the shared input mode and projection, then disposes the track before the source it
     * was created from; mAdm is not released here.
     */
    public void dispose() {
        setAudioInputMode(0);
        setMediaProjection(null);
        releaseAudioTrack();
        releaseAudioSource();
    }
}
