/*
 * Holds the engine's configuration as plain mutable fields with hard-coded initial values; a
 * caller builds one, applies the chained setters it needs, and the engine reads the values back
 * through getters. Only nine setters exist, so every other field keeps its initial value for the
 * life of the object. The screen fields are kept in step with the ScreenVideoQuality presets: they
 * start from MEDIUM and setScreenVideoQuality overwrites all five together.
 */
package com.oplus.ortc.engine.def;

import com.oplus.ortc.engine.video.OrtcVideoSource;

/**
 * Settings an engine is created with. Setters return this, so calls can be chained. Values not set
 * keep the defaults below.
 */
public class OrtcParams {

    /**
     * The codec mode held in mCodecMode, NORMAL unless changed; the spatial and temporal layer
     * counts stored next to it both start at 1.
     */
    public enum VideoCodecMode {
        NORMAL,
        SIMULCAST,
        SVC,
    }

    /**
     * Presets for the screen stream: each sets the screen capture size, frame rate and bitrates.
     */
    public enum ScreenVideoQuality {
        /**
         * Arguments run width, height, maximum frame rate, minimum bitrate and maximum bitrate in
         * kbps, so LOW is 1280x720 at up to 15 fps within 300 to 1000 kbps.
         */
        LOW(1280, 720, 15, 300, 1000),
        MEDIUM(1920, 1080, 20, 500, 2000),
        HIGH(2560, 1440, 30, 800, 3000),
        /**
         * Largest preset: 3840x2160 at 30 fps, 1500 to 5000 kbps; each step up raises the size and
         * both bitrates, while the frame rate stays at 30 from HIGH on.
         */
        SUPER(3840, 2160, 30, 1500, 5000);

        /**
         * Package-private and final, so the presets are fixed and are read directly by the field
         * initializers and setScreenVideoQuality below.
         */
        final int width;
        final int height;
        final int maxFrameRate;
        final int minBitrateKbps;
        final int maxBitrateKbps;

        ScreenVideoQuality(int width, int height, int maxFrameRate, int minBitrateKbps, int maxBitrateKbps) {
            this.width = width;
            this.height = height;
            this.maxFrameRate = maxFrameRate;
            this.minBitrateKbps = minBitrateKbps;
            this.maxBitrateKbps = maxBitrateKbps;
        }
    }

    /**
     * Null until setAuthInfo is called.
     */
    private AuthInfo mAuthInfo;
    /**
     * Starts as an empty UserInfo rather than null, so getSelfUserInfo returns an object before
     * any setter runs; setSelfUserInfo accepts null and would replace it.
     */
    private UserInfo mSelfUserInfo = new UserInfo();
    private String mServerHostName;
    private int mSignalingReconnectDelayMs = 0;
    private boolean mSdkDebugLogPrintEnable = false;
    private boolean mForceTcpFlag = false;

    private boolean mEnableMicFlag = true;
    private boolean mEnableCamFlag = false;
    private boolean mAutoOpenVirtualCamera = false;
    private boolean mInstanceMessageEnabled = false;
    private boolean mSupportCameraUnit = false;
    /**
     * Null means no facing is preferred; the separate mUseFrontCamFlag starts true and is not tied
     * to this field.
     */
    private OrtcVideoSource.CameraFacing mPreferCameraFacing = null;
    private boolean mUseFrontCamFlag = true;
    /**
     * Null until setCameraId, the only camera setting in this block that has a setter.
     */
    private String mCameraId = null;
    /**
     * Camera stream defaults are 1280x720 at up to 30 fps and at most 1500 kbps, with no setters
     * to change them.
     */
    private int mCamVideoWidth = 1280;
    private int mCamVideoHeight = 720;
    private int mCamVideoMaxFrameRate = 30;
    private int mCamVideoMaxBitrateKbps = 1500;
    private String mPreferCamVideoEncoder = "VP8";

    /** The capture's virtual display name: the one the app looks it up by (ShareController.getScreenCapturerName). */
    private String mScreenCapturerName = "WebRTC_ScreenCapture";
    /**
     * The five screen values start as the MEDIUM preset, 1920x1080 at up to 20 fps within 500 to
     * 2000 kbps, the same state setScreenVideoQuality(MEDIUM) would leave.
     */
    private int mScreenVideoWidth = ScreenVideoQuality.MEDIUM.width;
    private int mScreenVideoHeight = ScreenVideoQuality.MEDIUM.height;
    private int mScreenVideoMaxFrameRate = ScreenVideoQuality.MEDIUM.maxFrameRate;
    private int mScreenVideoMaxBitrateKbps = ScreenVideoQuality.MEDIUM.maxBitrateKbps;
    private int mScreenVideoMinBitrateKbps = ScreenVideoQuality.MEDIUM.minBitrateKbps;
    /**
     * Encoders are chosen by name string: H264_HIGH for the screen stream against VP8 for the
     * camera.
     */
    private String mPreferScreenVideoEncoder = "H264_HIGH";

    private boolean mEnableHWCodecFlag = true;
    private boolean mUseSWDecoderFlag = false;
    private boolean mVideoPlatformSwDecoderEnabled = false;
    private VideoCodecMode mCodecMode = VideoCodecMode.NORMAL;
    private int mSpatialLayers = 1;
    private int mTemporalLayers = 1;
    private boolean mMultiplexCodecEnabled = false;
    private boolean mVideoFlexFecEnabled = false;
    private boolean mE2EEEnabled = false;

    /**
     * Opus RED, DTX and NACK start off; among the audio settings only RED, DTX and output noise
     * suppression have setters.
     */
    private boolean mAudioRedForOpusEnabled = false;
    private boolean mAudioDtxForOpusEnabled = false;
    private boolean mAudioNackEnabled = false;
    /**
     * Classic noise suppression defaults on and the AI variant off; the two are separate flags.
     */
    private boolean mNoiseSuppressionEnabled = true;
    private boolean mAINoiseSuppressionEnabled = false;
    private boolean mAudioOutNsEnabled = false;
    private boolean mAudioDumpEnabled = false;
    private int mInputAudioFormat = 0;
    private int mInputSampleRate = 0;
    private boolean mUseStereoInput = false;

    /**
     * Media stats are reported every two seconds by default.
     */
    private int mMediaStatsReportIntervalInMs = 2000;
    private int mActiveSpeakerVolumeThreshold = 10;
    /**
     * Both speaker timings are in milliseconds and held as long, unlike the int stats interval.
     */
    private long mDisturbSpeakerThresholdInMs = 1000;
    private long mMinSpeakerNotifyIntervalInMs = 500;

    public AuthInfo getAuthInfo() { return mAuthInfo; }
    public OrtcParams setAuthInfo(AuthInfo authInfo) { mAuthInfo = authInfo; return this; }
    public UserInfo getSelfUserInfo() { return mSelfUserInfo; }
    public OrtcParams setSelfUserInfo(UserInfo selfUserInfo) { mSelfUserInfo = selfUserInfo; return this; }
    public String getServerHostName() { return mServerHostName; }
    public OrtcParams setServerHostName(String serverHostName) { mServerHostName = serverHostName; return this; }
    public int getSignalingReconnectDelayMs() { return mSignalingReconnectDelayMs; }
    public boolean getSdkDebugLogPrintEnable() { return mSdkDebugLogPrintEnable; }
    public boolean getForceTcpFlag() { return mForceTcpFlag; }

    public boolean getEnableMicFlag() { return mEnableMicFlag; }
    public OrtcParams setEnableMicFlag(boolean enableMicFlag) { mEnableMicFlag = enableMicFlag; return this; }
    public boolean getEnableCamFlag() { return mEnableCamFlag; }
    public boolean getAutoOpenVirtualCamera() { return mAutoOpenVirtualCamera; }
    public boolean getInstanceMessageEnabled() { return mInstanceMessageEnabled; }
    public boolean getSupportCameraUnit() { return mSupportCameraUnit; }
    public OrtcVideoSource.CameraFacing getPreferCameraFacing() { return mPreferCameraFacing; }
    public boolean getUseFrontCamFlag() { return mUseFrontCamFlag; }
    public String getCameraId() { return mCameraId; }
    public OrtcParams setCameraId(String cameraId) { mCameraId = cameraId; return this; }
    public int getCamVideoWidth() { return mCamVideoWidth; }
    public int getCamVideoHeight() { return mCamVideoHeight; }
    public int getCamVideoMaxFrameRate() { return mCamVideoMaxFrameRate; }
    public int getCamVideoMaxBitrateKbps() { return mCamVideoMaxBitrateKbps; }
    public String getPreferCamVideoEncoder() { return mPreferCamVideoEncoder; }

    public String getScreenCapturerName() { return mScreenCapturerName; }
    public int getScreenVideoWidth() { return mScreenVideoWidth; }
    public int getScreenVideoHeight() { return mScreenVideoHeight; }
    public int getScreenVideoMaxFrameRate() { return mScreenVideoMaxFrameRate; }
    public int getScreenVideoMaxBitrateKbps() { return mScreenVideoMaxBitrateKbps; }
    public int getScreenVideoMinBitrateKbps() { return mScreenVideoMinBitrateKbps; }
    public String getPreferScreenVideoEncoder() { return mPreferScreenVideoEncoder; }

    /**
     * Sets the screen capture size, frame rate and bitrates of the preset.
     */
    public OrtcParams setScreenVideoQuality(ScreenVideoQuality quality) {
        // All five values are copied together so a preset never mixes with an earlier one; passing
        // null throws NullPointerException here before any field changes. For example HIGH leaves
        // 2560x1440, 30 fps, 800 to 3000 kbps.
        mScreenVideoWidth = quality.width;
        mScreenVideoHeight = quality.height;
        mScreenVideoMaxFrameRate = quality.maxFrameRate;
        mScreenVideoMinBitrateKbps = quality.minBitrateKbps;
        mScreenVideoMaxBitrateKbps = quality.maxBitrateKbps;
        return this;
    }

    /**
     * Hardware codec use defaults on, while both software decoder flags default off.
     */
    public boolean getEnableHWCodecFlag() { return mEnableHWCodecFlag; }
    public boolean getUseSWDecoderFlag() { return mUseSWDecoderFlag; }
    public boolean getVideoPlatformSwDecoderEnabled() { return mVideoPlatformSwDecoderEnabled; }
    public VideoCodecMode getCodecMode() { return mCodecMode; }
    public int getSpatialLayers() { return mSpatialLayers; }
    public int getTemporalLayers() { return mTemporalLayers; }
    public boolean getMultiplexCodecEnabled() { return mMultiplexCodecEnabled; }
    public boolean getVideoFlexFecEnabled() { return mVideoFlexFecEnabled; }
    public boolean getE2EEEnabled() { return mE2EEEnabled; }

    public boolean getAudioRedForOpusEnabled() { return mAudioRedForOpusEnabled; }
    public OrtcParams setAudioRedForOpusEnabled(boolean enabled) { mAudioRedForOpusEnabled = enabled; return this; }
    public boolean getAudioDtxForOpusEnabled() { return mAudioDtxForOpusEnabled; }
    public OrtcParams setAudioDtxForOpusEnabled(boolean enabled) { mAudioDtxForOpusEnabled = enabled; return this; }
    public boolean getAudioNackEnabled() { return mAudioNackEnabled; }
    public boolean getNoiseSuppressionEnabled() { return mNoiseSuppressionEnabled; }
    public boolean getAINoiseSuppressionEnabled() { return mAINoiseSuppressionEnabled; }
    public boolean getAudioOutNsEnabled() { return mAudioOutNsEnabled; }
    public OrtcParams setAudioOutNsEnabled(boolean enabled) { mAudioOutNsEnabled = enabled; return this; }
    public boolean getAudioDumpEnabled() { return mAudioDumpEnabled; }
    public int getInputAudioFormat() { return mInputAudioFormat; }
    public int getInputSampleRate() { return mInputSampleRate; }
    public boolean getUseStereoInput() { return mUseStereoInput; }

    public int getMediaStatsReportIntervalInMs() { return mMediaStatsReportIntervalInMs; }
    public int getActiveSpeakerVolumeThreshold() { return mActiveSpeakerVolumeThreshold; }
    public long getDisturbSpeakerThresholdInMs() { return mDisturbSpeakerThresholdInMs; }
    public long getMinSpeakerNotifyIntervalInMs() { return mMinSpeakerNotifyIntervalInMs; }
}
