package com.oplus.ortc.engine;

import app.zalnelor.engine.OrtcEngineImpl;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

import com.oplus.ortc.EglBase;
import com.oplus.ortc.Logging;
import com.oplus.ortc.RendererCommon;
import com.oplus.ortc.VideoCapturer;
import com.oplus.ortc.VideoProcessor;
import com.oplus.ortc.VideoSink;
import com.oplus.ortc.audio.OrtcAudioSource;
import com.oplus.ortc.engine.audio.AudioVolumeListener;
import com.oplus.ortc.engine.def.AuthInfo;
import com.oplus.ortc.engine.def.CameraInfo;
import com.oplus.ortc.engine.def.OrtcParams;
import com.oplus.ortc.engine.def.RoomConnectState;
import com.oplus.ortc.engine.def.RoomStorageMessage;
import com.oplus.ortc.engine.def.UserInfo;
import com.oplus.ortc.engine.log.LogLevel;
import com.oplus.ortc.engine.log.LogListenerProxy;
import com.oplus.ortc.engine.log.OrtcLogListener;
import com.oplus.ortc.engine.video.OrtcVideoSource;
import com.oplus.ortc.engine.view.whiteboard.WhiteBoardContainer;

import room.BaseRoom;
import source.LiveTranscoding;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * RTC engine interface
 */
public abstract class OrtcEngine {

    /**
     * One proxy shared by every engine built through the three-argument create. setLogListener
     * swaps the listener on this object, so a change reaches all of those engines at once,
     * including ones already running.
     */
    public static LogListenerProxy sLogListener = new LogListenerProxy();

    /**
     * create an engine, log listener support all level of logs
     * @param ortcParams
     * @param ortcListener
     * @return engine instance
     */
    public static OrtcEngine create(Context context, OrtcParams ortcParams, OrtcListener ortcListener) {
        // LS_VERBOSE hands every severity to the shared proxy, so this overload leaves no level
        // out before the proxy sees it.
        return new OrtcEngineImpl(context, ortcParams, ortcListener, sLogListener, Logging.Severity.LS_VERBOSE);
    }

    /**
     * create an engine
     * @param ortcParams
     * @param ortcListener
     * @param logListener
     * @param logLevel log level supported by log listener
     * @return engine instance
     */
    public static OrtcEngine create(Context context, OrtcParams ortcParams, OrtcListener ortcListener, LogListenerProxy logListener, Logging.Severity logLevel) {
        // The caller's proxy is used instead of the shared one. setLogListener only affects this
        // engine if the caller passed sLogListener itself.
        return new OrtcEngineImpl(context, ortcParams, ortcListener, logListener, logLevel);
    }

    /**
     * set log listener of the shared log listener proxy
     * @param logListener
     * @param enableRemoteRouting
     */
    public static void setLogListener(OrtcLogListener logListener, LogLevel logLevel, boolean enableRemoteRouting) {
        // Static and independent of any engine, so it can be called before create. It touches only
        // sLogListener, never a proxy handed to the five-argument create.
        sLogListener.setLogListener(logListener, logLevel, enableRemoteRouting);
    }

    /**
     * destroy the engine
     */
    public abstract void destroy();

    /**
     * set uid for system audio stream
     */
    public abstract void setSystemAudioUid(int uid);

    /**
     * join room
     * @param authInfo the information do auth
     * @param uid UID assigned to the current device
     * @param reconnectCount 重连次数
     */
    public abstract void joinRoom(AuthInfo authInfo, String uid, int reconnectCount);

    /**
     * switch room
     * @param authInfo new room information
     * @param uid
     */
    public abstract boolean switchRoom(AuthInfo authInfo, String uid);

    /**
     * leave room
     */
    public abstract boolean leaveRoom();

    /**
     * 设置本端角色，发送和接收流时分别要作为生产者和消费者
     * @param role 角色：生产者或消费者
     */
    public abstract boolean setRole(int role);

    /**
     * 设置媒体发送的profile
     * @param profile profile 类型
     */
    public abstract boolean setRoomProfile(RoomProfile profile);

    /**
     * get connected user's info
     * @return user list
     */
    public abstract List<UserInfo> getUserList();

    /**
     * enable or disable microphone
     * @param state enabled state
     */
    public abstract boolean setMicEnable(boolean state);

    /**
     * get user count
     * @return user count
     */
    public abstract int getUserCount();

    /**
     * Set user nickname
     * @param userID
     * @param nick
     */
    public abstract boolean changeName(String userID, String nick);

    /**
     * get connection state
     * @return state
     */
    public abstract RoomConnectState getConnectionState();

    /**
     * send text message
     * @param msg message
     */
    public abstract boolean sendMessage(String userID, String msg);

    /**
     * send data message using data channel
     * @param message
     */
    public abstract int sendDataMessage(String message);

    /**
     * 设置Streams的temporal layer和spatial layer值
     * @param streamId
     * @param spatialLayer
     * @param temporalLayer
     */
    public abstract boolean setConsumerPreferredLayers(@NotNull String streamId, int spatialLayer, int temporalLayer);

    /**
     * pause the stream specified with streamId
     * @param streamId stream id
     * @return true if success otherwise false
     */
    public abstract boolean pauseStream(@NotNull String streamId);

    /**
     * resume the stream specified with streamId
     * @param streamId stream id
     * @return true if success otherwise false
     */
    public abstract boolean resumeStream(@NotNull String streamId);

    /**
     * whether microphone is enabled
     * @return enabled state
     */
    public abstract boolean isMicEnabled();

    /**
     * whether camera is enabled
     * @return enabled state
     */
    public abstract boolean isCamEnabled();

    /**
     * set remote audio stream volume
     * @param userId user id
     * @param state volume
     */
    public abstract void setAudioStreamVolume(@NotNull String userId, double state);

    /**
     * Opening and closing are done per OrtcVideoSource.Type, and the result is an int, unlike the
     * boolean returned by most room calls above.
     */
    public abstract int openVideoSource(OrtcVideoSource.Type type);

    public abstract int closeVideoSource(OrtcVideoSource.Type type);

    /**
     * enable or disable local audio
     * @param enable enable local audio
     */
    public abstract void enableLocalAudio(boolean enable);

    /**
     * mute whether local audio play
     * @param mute mute local audio play
     */
    public abstract void muteLocalAudioPlay(boolean mute);

    /**
     * record volume adjust
     * @param volume record volume
     */
    public abstract void adjustRecordVolume(int volume);

    /**
     * set audio input mode
     * @param audioSourceType audio source type
     */
    public abstract void setAudioInputMode(int audioSourceType);

    public abstract boolean pushExternalAudioFrame(byte[] audioFrame);

    /**
     * set own audio source
     * @param audioSource audio source
     */
    public abstract void setExternalAudioSource(OrtcAudioSource audioSource);

    /**
     * This call and setVideoEnabled, setVideoSourceRotation, setMirror, updateScreenCaptureSize
     * and setVideoProcessor all take a source type, so each acts on one local source per call.
     */
    public abstract int sendLocalVideoStream(OrtcVideoSource.Type type, boolean state);

    public abstract EglBase.Context getSharedEglContext();

    /**
     * Three overloads take the sink alone, the sink with RendererEvents callbacks, or the sink
     * with an int array of render modes. All return an int.
     */
    public abstract int initVideoRender(VideoSink videoRender);
    public abstract int initVideoRender(VideoSink videoRender, RendererCommon.RendererEvents rendererEvents);
    public abstract int initVideoRender(VideoSink videoRender, int[] rendModes);
    public abstract int setLocalRenderMode(int renderMode, int mirrorMode);

    public abstract void setVideoEnabled(OrtcVideoSource.Type type, boolean enabled);

    /**
     * The annotations differ: add requires a non-null sink, while set accepts null.
     */
    public abstract void addLocalVideoRenderer(OrtcVideoSource.Type type, @NotNull VideoSink renderer);
    public abstract void setLocalVideoRenderer(OrtcVideoSource.Type type, @Nullable VideoSink renderer);

    /**
     * Removal takes only the sink and no source type, so the sink object itself identifies what to
     * detach.
     */
    public abstract void removeLocalVideoRenderer(VideoSink videoRender);

    /**
     * receive remote stream
     * @param userID
     * @param audio
     */
    public abstract void receiveRemoteStream(@NotNull String userID, boolean audio);

    /**
     * receive remote video and audio streams
     * @param userID
     * @param audio
     * @param video
     */
    public abstract void receiveRemoteStream(@NotNull String userID, boolean audio, boolean video);

    /**
     * Remote video pause and resume are keyed by stream id, while remote audio volume is keyed by
     * user id.
     */
    public abstract int pauseRemoteVideoStream(@NotNull String streamId);

    public abstract int resumeRemoteVideoStream(@NotNull String streamId);

    /**
     * As with the local calls, add requires a non-null sink and set accepts null. Both are keyed
     * by stream id.
     */
    public abstract void addRemoteVideoRenderer(@NotNull String streamId, @NotNull VideoSink renderer);

    public abstract void setRemoteVideoRenderer(@NotNull String streamId, @Nullable VideoSink renderer);

    /**
     * Only the sink is given here, with no stream id, so the same sink object must be passed as
     * when it was added.
     */
    public abstract void removeRemoteVideoRenderer(VideoSink videoRender);

    /**
     * Remote render mode is keyed by an int display id rather than the String stream id used by
     * the remote renderer calls. setDisplayId takes that int.
     */
    public abstract int setRemoteRenderMode(int displayId, int renderMode, int mirrorMode);

    /**
     * set display id
     * @param uid
     */
    public abstract void setDisplayId(int uid);

    /**
     * set audio volume listener
     * @param listener
     * @param intervalms
     */
    public abstract void setAudioVolumeListener(AudioVolumeListener listener, int intervalms);

    public abstract int setExternalVideoCapturer(VideoCapturer videoCapturer);

    public abstract int setVideoSourceRotation(OrtcVideoSource.Type type, int rotation);

    public abstract void setMirror(OrtcVideoSource.Type type, boolean isMirror);

    public abstract void getPeers();

    /**
     * get all opened camera count
     * @return camera count
     */
    public abstract int getOpenedCameraCount();

    /**
     * get all opened microphone count
     * @return microphone count
     */
    public abstract int getOpenedMicCount();

    /**
     * is camera support and AI night video?
     * @return true or false
     */
    public abstract boolean isCameraSupportAiNightVideo();

    /**
     * set camera ai night video on or off
     * @param isOpen true or false
     */
    public abstract boolean setCameraAiNightVideo(boolean isOpen);

    /**
     * set camera face beauty level
     * @param percent beauty level
     */
    public abstract boolean setCameraFaceBeautyLevel(int percent);

    public abstract int setCameraZoomFactor(float zoomFactor);

    /**
     * is camera support and stabilization?
     * @return true or false
     */
    public abstract boolean isCameraSupportStabilization();

    /**
     * set camera stabilization on or off
     * @param isOpen true or false
     */
    public abstract boolean setCameraStabilization(boolean isOpen);

    /**
     * check if camera support face beauty
     * @return true if support otherwise false
     */
    public abstract boolean isCameraSupportFaceBeauty();

    /**
     * set camera focus position in preview
     * @param focusX horizontal position
     * @param focusY vertical position
     */
    public abstract int setCameraFocusPositionInPreview(float focusX, float focusY);

    /**
     * start audio recording
     */
    public abstract void startAudioRecording();

    public abstract void sendCheckPaintRequest();

    public abstract void sendCheckPaintSeqNumberRequest();

    public abstract void sendPaintRequest(JSONObject ptLoad);

    /**
     * The boolean is4Renderer is passed together with the container, and the result reports the
     * outcome as a boolean.
     */
    public abstract boolean setWhiteBoardContainer(WhiteBoardContainer whiteBoardContainer, boolean is4Renderer);

    public abstract boolean sendCustomBroadcast(String uid, String payload);

    /**
     * The payload is raw bytes tied to a String stream id. createDataStream returns a String and
     * takes reliability and ordering flags.
     */
    public abstract boolean sendStreamMessage(String streamId, byte[] message);

    public abstract String createDataStream(boolean reliable, boolean ordered);

    public abstract void setAudioStreamType(int streamType);

    public abstract OrtcVideoSource.CameraFacing getUsedCamFacing();

    public abstract BaseRoom createRoomClient(String roomId);

    /**
     * Room storage can be written, asked for history from a String marker, and read back either by
     * key or as a whole map of String to String.
     */
    public abstract boolean setRoomStorage(RoomStorageMessage payload);

    public abstract void requestRoomStorageHistory(String since);

    public abstract String getRoomStorage(String key);

    public abstract HashMap<String, String> getAllRoomStorage();

    public abstract void muteLocalAudioStream(boolean state);

    public abstract boolean addPublishStreamUrl(String liveStreamId, boolean transcodingEnabled);

    public abstract boolean removePublishStreamUrl(String liveStreamId);

    public abstract boolean setLiveTranscoding(LiveTranscoding transcoding);

    public abstract String generateE2EEKey();

    public abstract void setE2EEKey(String key, int currKeyIndex);

    public abstract boolean sendAppStatReport(String reportType, JSONObject content);

    public abstract boolean isSystemAudioRecordSupported();

    /**
     * Starting system audio sharing and setMediaProjectionIntent take an Intent.
     * updateMediaProjection takes a MediaProjection object directly.
     */
    public abstract boolean startShareSystemAudio(Intent intent);

    public abstract boolean stopShareSystemAudio();

    public abstract void setMediaProjectionIntent(Intent intent);

    public abstract void updateScreenCaptureSize(OrtcVideoSource.Type type);

    public abstract void updateMediaProjection(MediaProjection projection);

    public abstract void setVideoProcessor(OrtcVideoSource.Type type, @Nullable VideoProcessor videoProcessor);

    public abstract boolean updateToken(AuthInfo authInfo);

    public abstract List<CameraInfo> getCameraDevices();

    public abstract void openCameraById(String cameraId);

    public abstract int switchCamera();

    /**
     * NONE is a real constant, so "no codec" can be expressed without null.
     */
    public enum VideoCodec {
        NONE,
        VP8,
        VP9,
        H264_BASELINE,
        H264_HIGH,
    }
    /**
     * room scenario type
     */
    public enum RoomProfile {
        /**
         * These are the values setRoomProfile accepts.
         */
        VIDEO_CALL,
        VIDEO_CONFERENCE,
        LIVE_BROADCAST,
        CLOUD_GAMING,
        SHARE_SCREEN
    }
}
