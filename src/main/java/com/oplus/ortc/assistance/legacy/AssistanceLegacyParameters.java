/*
 * Holds the session settings for the legacy assistance API as a mutable bag of fields. The
 * constructor fills in the defaults. Each setter stores its argument unchecked and returns this,
 * so calls can be chained. The getters hand the stored values back unchanged. Nothing here
 * validates ranges or relations between fields, such as minimum against maximum playout delay, so
 * callers or the consumer of these parameters must do so.
 */
package com.oplus.ortc.assistance.legacy;

public class AssistanceLegacyParameters {
    /**
     * Network path preference; the constructor picks AUTO and getTransportMode returns whatever
     * was last set.
     */
    public enum TransportMode {
        AUTO,
        RELAY,
        P2P
    };

    /**
     * Applied in the constructor's second block, overriding the 0 assigned to mVideoMaxFramerate
     * earlier.
     */
    private static final int DEFAULT_MAX_FRAMERATE = 30;
    /**
     * 15000 ms, that is 15 seconds; becomes the default of mMediaReconnectTimeout, replacing the
     * earlier 0.
     */
    private static final int DEFAULT_TIMEOUT_MILLISECONDS = 15000;

    // kept for api compatibility
    public enum Resolution {
        VIDEO_4K,
        VIDEO_2K,
        VIDEO_1080P,
        VIDEO_720P
    };

    /**
     * Neither the constructor nor any default sets this or mToken, so both stay null until
     * setSdkAppId and setToken are called.
     */
    private String mSdkAppId;
    private String mToken;
    private boolean mEnableCallStats;
    private boolean mLoopback;
    private boolean mRedForOpus;
    private boolean mDtxForOpus;
    private boolean mVideoDefaultOn;
    private boolean mEnableRtcEventLog;
    private int mMediaReconnectTimeout;
    /**
     * Width, height and sample rate start at 0 and are only changed through their setters.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoMaxFramerate;
    private AssistanceLegacy.VideoQuality mVideoQuality;
    private AssistanceLegacy.VideoCodec mVideoCodec;
    private boolean mMicDefaultOn;
    private boolean mMaster;
    private int mMinPlayoutDelayMs;
    private int mMaxPlayoutDelayMs;
    private boolean mVideoFlexfec;
    private int mAudioInputSampleRate;
    private boolean mPrintFullLog;
    private String mVirtualDisplayName;
    private TransportMode mTransportMode;

    /**
     * Two passes of assignment: the first sets a baseline for every primitive field, and the
     * second overrides three of them. Because the second runs last, a fresh object has framerate
     * 30, mic on, and a 15000 ms reconnect timeout, not 0, false and 0.
     */
    public AssistanceLegacyParameters() {
        mEnableCallStats = false;
        mLoopback = false;
        mRedForOpus = true;
        mDtxForOpus = false;
        mVideoDefaultOn = false;
        mEnableRtcEventLog = false;
        mMediaReconnectTimeout = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mVideoMaxFramerate = 0;
        mVideoQuality = AssistanceLegacy.VideoQuality.MEDIUM;
        mVideoCodec = AssistanceLegacy.VideoCodec.H264_BASELINE;
        mMicDefaultOn = false;
        mMaster = false;
        mMinPlayoutDelayMs = 0;
        mMaxPlayoutDelayMs = 0;
        mVideoFlexfec = false;
        mAudioInputSampleRate = 0;
        mPrintFullLog = true;


        //default options
        mVideoMaxFramerate = DEFAULT_MAX_FRAMERATE;
        mMicDefaultOn = true;
        mMediaReconnectTimeout = DEFAULT_TIMEOUT_MILLISECONDS;
        mVirtualDisplayName = "Assistance_ScreenCapture";
        mTransportMode = TransportMode.AUTO;
    }

    public int getAudioInputSampleRate() { return mAudioInputSampleRate; }
    public boolean getCallStatsEnabled() {
        return mEnableCallStats;
    }
    public boolean getDtxForOpus() { return mDtxForOpus; }
    public boolean getLoopBack() {
        return mLoopback;
    }
    public boolean getMaster() { return mMaster; }
    public int getMaxPlayoutDelayMs() { return mMaxPlayoutDelayMs; }
    public int getMediaReconnectTimeout() {
        return mMediaReconnectTimeout;
    }
    public boolean getMicDefaultOn() { return mMicDefaultOn; };
    public int getMinPlayoutDelayMs() { return mMinPlayoutDelayMs; }
    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public Boolean getOpenFullLog() { return mPrintFullLog; }
    public boolean getRedForOpus() { return mRedForOpus; }
    public boolean getRtcEventLogsEnabled() {
        return mEnableRtcEventLog;
    }
    public String getScreenCapturerName() { return mVirtualDisplayName; }
    public String getSdkAppId() {
        return mSdkAppId;
    }
    public String getToken() {
        return mToken;
    }
    public TransportMode getTransportMode() { return mTransportMode; }
    public AssistanceLegacy.VideoCodec getVideoCodec() { return mVideoCodec; }
    public boolean getVideoDefaultOn() { return mVideoDefaultOn; }
    public boolean getVideoFlexfec() { return mVideoFlexfec; }
    /**
     * Boxed from an int field, so never null; callers unboxing it cannot hit a
     * NullPointerException.
     */
    public Integer getVideoMaxFramerate() {
        return mVideoMaxFramerate;
    }
    public int getVideoHeight() {
        return mVideoHeight;
    }
    public AssistanceLegacy.VideoQuality getVideoQuality() { return mVideoQuality; }
    public int getVideoWidth() {
        return mVideoWidth;
    }

    /**
     * Fluent style: for example new
     * AssistanceLegacyParameters().setSdkAppId(id).setToken(t).setMaster(true) yields one
     * configured object.
     */
    public AssistanceLegacyParameters openFullLog(boolean openFullLog) { mPrintFullLog = openFullLog; return this; }
    public AssistanceLegacyParameters setAudioInputSampleRate(int sampleRate) { mAudioInputSampleRate = sampleRate; return this; }
    public AssistanceLegacyParameters setCallStatsEnabled(boolean enabled) {
        mEnableCallStats = enabled;
        return this;
    }
    public AssistanceLegacyParameters setDtxForOpus(boolean enabled) { mDtxForOpus = enabled; return this; }
    public AssistanceLegacyParameters setLoopBack(boolean loopback) {
        mLoopback = loopback;
        return this;
    }
    public AssistanceLegacyParameters setMaster(boolean master) { mMaster = master; return this; }
    /**
     * Stored as given; a negative value, or one below the minimum delay, is not rejected here.
     */
    public AssistanceLegacyParameters setMaxPlayoutDelayMs(int timeoutMs) { mMaxPlayoutDelayMs = timeoutMs; return this; }
    public AssistanceLegacyParameters setMediaReconnectTimeout(int timeout_ms) {
        mMediaReconnectTimeout = timeout_ms;
        return this;
    }
    public AssistanceLegacyParameters setMicDefaultOn(boolean on) { mMicDefaultOn = on; return this; }
    public AssistanceLegacyParameters setMinPlayoutDelayMs(int timeoutMs) {mMinPlayoutDelayMs = timeoutMs; return this; }
    public AssistanceLegacyParameters setRedForOpus(boolean enabled) { mRedForOpus = enabled; return this; }
    public AssistanceLegacyParameters setRtcEventLogsEnabled(boolean enabled) {
        mEnableRtcEventLog = enabled;
        return this;
    }
    public AssistanceLegacyParameters setScreenCapturerName(String name) { mVirtualDisplayName = name; return this; }
    public AssistanceLegacyParameters setSdkAppId(String sdkAppId) {
        mSdkAppId = sdkAppId;
        return this;
    }
    public AssistanceLegacyParameters setToken(String token) {
        mToken = token;
        return this;
    }
    public AssistanceLegacyParameters setTransportMode(TransportMode mode) { mTransportMode = mode; return this;}
    public AssistanceLegacyParameters setVideoCodec(AssistanceLegacy.VideoCodec codec) { mVideoCodec = codec; return this; }
    public AssistanceLegacyParameters setVideoDefaultOn(boolean on) { mVideoDefaultOn = on; return this; }
    public AssistanceLegacyParameters setVideoFlexfec(boolean enabled) { mVideoFlexfec = enabled; return this; }
    /**
     * The field is a primitive int, so passing null throws a NullPointerException during unboxing,
     * before anything is stored.
     */
    public AssistanceLegacyParameters setVideoMaxFramerate(Integer maxFramerate) {
        mVideoMaxFramerate = maxFramerate;
        return this;
    }
    public AssistanceLegacyParameters setVideoQuality(AssistanceLegacy.VideoQuality quality) { mVideoQuality = quality; return this; }

    /**
     * Accepts any Resolution, including null, changes no field and returns this; width and height
     * stay as they were.
     */
    @Deprecated
    public AssistanceLegacyParameters setVideoResolution(Resolution resolution) {
        // add api compatibility
        return  this;
    }
}
