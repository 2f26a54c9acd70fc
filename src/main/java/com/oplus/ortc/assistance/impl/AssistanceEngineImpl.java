package com.oplus.ortc.assistance.impl;

import android.accessibilityservice.GestureDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.oplus.ortc.EglBase;
import com.oplus.ortc.JavaI420Buffer;
import com.oplus.ortc.Logging;
import com.oplus.ortc.RendererCommon;
import com.oplus.ortc.VideoFrame;
import com.oplus.ortc.VideoProcessor;
import com.oplus.ortc.VideoSink;
import com.oplus.ortc.assistance.Assistance;
import com.oplus.ortc.assistance.AssistanceListener;
import com.oplus.ortc.assistance.AssistanceParams;
import com.oplus.ortc.assistance.MotionEventListener;
import com.oplus.ortc.assistance.TouchEventCodec;
import com.oplus.ortc.assistance.privacy.SmallWindowAndPrivacyManager;
import com.oplus.ortc.audio.OrtcAudioSource;
import com.oplus.ortc.engine.OrtcEngine;
import com.oplus.ortc.engine.OrtcListener;
import com.oplus.ortc.engine.concurrent.OperationExecutor;
import com.oplus.ortc.engine.def.AuthInfo;
import com.oplus.ortc.engine.def.ChatMessage;
import com.oplus.ortc.engine.def.ErrorInfo;
import com.oplus.ortc.engine.def.MediaConnectState;
import com.oplus.ortc.engine.def.RoomConnectState;
import com.oplus.ortc.engine.def.RoomStateChangeReason;
import com.oplus.ortc.engine.def.RoomStorageMessage;
import com.oplus.ortc.engine.def.StreamInfo;
import com.oplus.ortc.engine.def.UserInfo;
import com.oplus.ortc.engine.report.data.MediaStatusReport;
import com.oplus.ortc.engine.video.OrtcVideoSource;

import java.nio.ByteBuffer;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The assistance engine on the ORTC engine: the local screen is sent as the SCREEN video source and
 * remote streams are received as they open. Data, touches, role changes, peer-ready notices and
 * injector strategies go to the peer as room text messages (an envelope whose "t" names the kind),
 * sent in order from the engine's own thread. Engine events are passed to the AssistanceListener.
 */
public class AssistanceEngineImpl extends Assistance implements OrtcListener {
    private static final String TAG = "AssistanceEngineImpl";
    private static final int SDK_VERSION_CODE = 983;
    private static final int MEET_TYPE_ASSISTANCE = 0;
    private static final int ROLE_MEMBER = 0;
    private static final int ROLE_MASTER = 1;

    // Message envelopes: field "t" names the kind.
    private static final String KEY_TYPE = TouchEventCodec.KEY_TYPE;
    private static final String KEY_DATA = "d";
    private static final String TYPE_DATA = "data";
    private static final String TYPE_REQUEST_CHANGE_ROLE = "requestChangeRole";
    private static final String TYPE_RESPONSE_CHANGE_ROLE = "responseChangeRole";
    private static final String TYPE_PEER_READY = "peerReady";
    private static final String TYPE_INJECTOR_STRATEGY = "injectorStrategy";

    private final Context mContext;
    private final AssistanceParams mParams;
    private final AssistanceListener mListener;
    private final MotionEventListener mEventListener;
    private final OrtcEngine mEngine;
    private final OperationExecutor mSendExecutor = new OperationExecutor("AssistanceSend");
    private SmallWindowAndPrivacyManager mPrivacyManager;

    private volatile boolean mTouchEventEnabled = true;
    private volatile boolean mScaleEnabled = true;
    private volatile boolean mMaintainRes;
    private volatile int mTouchRotation;
    private volatile boolean mDestroyed;
    private long mEnterRoomTime;
    private final TouchEventCodec.GestureBuilder mGestureBuilder = new TouchEventCodec.GestureBuilder();

    private final VideoProcessor mBlurProcessor = new VideoProcessor() {
        private VideoSink mSink;

        @Override
        public void setSink(VideoSink sink) {
            mSink = sink;
        }

        @Override
        public void onCapturerStarted(boolean success) {
        }

        @Override
        public void onCapturerStopped() {
        }

        /**
         * Each frame goes on as a flat grey frame of the same size, so nothing on screen is seen.
         */
        @Override
        public void onFrameCaptured(VideoFrame frame) {
            final VideoSink sink = mSink;
            if (sink == null) {
                return;
            }
            final int width = frame.getBuffer().getWidth();
            final int height = frame.getBuffer().getHeight();
            final JavaI420Buffer grey = JavaI420Buffer.allocate(width, height);
            fill(grey.getDataY(), (byte) 128);
            fill(grey.getDataU(), (byte) 128);
            fill(grey.getDataV(), (byte) 128);
            final VideoFrame blurred = new VideoFrame(grey, frame.getRotation(), frame.getTimestampNs());
            sink.onFrame(blurred);
            blurred.release();
        }

        private void fill(ByteBuffer buffer, byte value) {
            while (buffer.hasRemaining()) {
                buffer.put(value);
            }
        }
    };

    public AssistanceEngineImpl(Context context, AssistanceParams params, AssistanceListener listener,
            MotionEventListener eventListener) {
        mContext = context;
        mParams = params;
        mListener = listener;
        mEventListener = eventListener;
        mEngine = OrtcEngine.create(context, params, this);
    }

    private SmallWindowAndPrivacyManager privacyManager() {
        if (mPrivacyManager == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mPrivacyManager = new SmallWindowAndPrivacyManager();
        }
        return mPrivacyManager;
    }

    @Override
    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        mSendExecutor.shutDown();
        mEngine.destroy();
        if (mPrivacyManager != null) {
            mPrivacyManager.release();
        }
        if (mListener != null) {
            mListener.onAssistanceDestroyed();
        }
    }

    @Override
    public void enterRoom(AuthInfo authInfo, String roomId) {
        final UserInfo self = mParams.getSelfUserInfo();
        if (self != null) {
            self.mRole = mParams.getMaster() ? ROLE_MASTER : ROLE_MEMBER;
        }
        mEnterRoomTime = SystemClock.elapsedRealtime();
        mEngine.joinRoom(authInfo, roomId, MEET_TYPE_ASSISTANCE);
    }

    @Override
    public void leaveRoom() {
        mEngine.leaveRoom();
    }

    @Override
    public RoomConnectState getConnectionState() {
        return mEngine.getConnectionState();
    }

    @Override
    public int getUserCount() {
        return mEngine.getUserCount();
    }

    @Override
    public void updateMaster(boolean isMaster) {
        mParams.setMaster(isMaster);
        mEngine.setRole(isMaster ? ROLE_MASTER : ROLE_MEMBER);
    }

    @Override
    public void setVideoEnabled(boolean enabled) {
        mEngine.setVideoEnabled(OrtcVideoSource.Type.SCREEN, enabled);
    }

    @Override
    public void setAudioStreamType(int audioSteamType) {
        mEngine.setAudioStreamType(audioSteamType);
    }

    @Override
    public void updateMediaProjection(MediaProjection projection) {
        mEngine.updateMediaProjection(projection);
    }

    /**
     * Sends the touch to the peers as positions relative to the view, turned by the touch
     * rotation.
     */
    @Override
    public void onTouch(View view, MotionEvent event) {
        if (!mTouchEventEnabled || view == null || event == null) {
            return;
        }
        try {
            final JSONObject touch = TouchEventCodec.encode(view, event, mTouchRotation);
            if (touch != null) {
                final String message = touch.toString();
                mSendExecutor.runInOperationThread(() -> mEngine.sendMessage(null, message));
            }
        } catch (JSONException e) {
            Logging.e(TAG, "onTouch encode failed: " + e.getMessage());
        }
    }

    @Override
    public void setTouchEventEnabled(boolean enabled) {
        mTouchEventEnabled = enabled;
    }

    @Override
    public void setE2EEKey(String key, int keyIndex) {
        mEngine.setE2EEKey(key, keyIndex);
    }

    /**
     * While set, stopping the share keeps the screen source open and only stops sending it.
     */
    @Override
    public void maintainRes(boolean maintain) {
        mMaintainRes = maintain;
    }

    @Override
    public EglBase.Context getSharedEglContext() {
        return mEngine.getSharedEglContext();
    }

    @Override
    public void setLocalVideoRenderer(VideoSink renderer) {
        mEngine.setLocalVideoRenderer(OrtcVideoSource.Type.SCREEN, renderer);
    }

    @Override
    public void setRemoteVideoRenderer(String streamId, VideoSink renderer) {
        mEngine.setRemoteVideoRenderer(streamId, renderer);
    }

    /**
     * Asks the peer userRole for a role change; it receives "campId,1" when this side asks to
     * become master (isOnlyForSwitchCamp) and "campId,0" otherwise.
     */
    @Override
    public void requestChangeRole(String userRole, String campId, boolean isOnlyForSwitchCamp) {
        sendControl(userRole, TYPE_REQUEST_CHANGE_ROLE, campId + "," + (isOnlyForSwitchCamp ? "1" : "0"));
    }

    @Override
    public void responseChangeRole(String userId, boolean result) {
        sendControl(userId, TYPE_RESPONSE_CHANGE_ROLE, result);
        if (result && mListener != null) {
            mListener.onRoleChangeSuccess();
        }
    }

    @Override
    public void sendData(String userId, String data) {
        sendControl(userId, TYPE_DATA, data);
    }

    /**
     * Sends an envelope to one peer (to the whole room when userId is empty).
     */
    private void sendControl(String userId, String type, Object value) {
        final String message;
        try {
            JSONObject envelope = new JSONObject();
            envelope.put(KEY_TYPE, type);
            envelope.put(KEY_DATA, value);
            message = envelope.toString();
        } catch (JSONException e) {
            Logging.e(TAG, "send " + type + " encode failed: " + e.getMessage());
            return;
        }
        mSendExecutor.runInOperationThread(() -> {
            if (!mEngine.sendMessage(userId, message)) {
                Logging.w(TAG, "send " + type + " to " + userId + " failed");
            }
        });
    }

    @Override
    public void setExternalAudioSource(OrtcAudioSource source) {
        mEngine.setExternalAudioSource(source);
    }

    @Override
    public void setTouchRotation(int rotationDegrees) {
        mTouchRotation = rotationDegrees;
    }

    @Override
    public void setScreenRotation(int degrees) {
        mEngine.setVideoSourceRotation(OrtcVideoSource.Type.SCREEN, degrees);
    }

    @Override
    public boolean setMicEnable(boolean enable) {
        return mEngine.setMicEnable(enable);
    }

    @Override
    public String generateE2EEKey() {
        return mEngine.generateE2EEKey();
    }

    @Override
    public void adjustLocalRecordVolume(int percent) {
        mEngine.adjustRecordVolume(percent);
    }

    @Override
    public void muteLocalAudioPlay(boolean mute) {
        mEngine.muteLocalAudioPlay(mute);
    }

    @Override
    public void setInjectorStrategyToPeer(String userId, String strategy) {
        sendControl(userId, TYPE_INJECTOR_STRATEGY, strategy);
    }

    @Override
    public boolean startShareScreen(Intent intent) {
        mEngine.setMediaProjectionIntent(intent);
        if (mEngine.openVideoSource(OrtcVideoSource.Type.SCREEN) != 0) {
            Logging.e(TAG, "startShareScreen: open screen source failed");
            return false;
        }
        return mEngine.sendLocalVideoStream(OrtcVideoSource.Type.SCREEN, true) == 0;
    }

    @Override
    public boolean startShareSystemAudio(Intent intent, int uid) {
        mEngine.setSystemAudioUid(uid);
        final boolean started = mEngine.startShareSystemAudio(intent);
        if (!started && mListener != null) {
            mListener.onSystemAudioUnsupported(0);
        }
        return started;
    }

    @Override
    public boolean stopShareSystemAudio() {
        return mEngine.stopShareSystemAudio();
    }

    @Override
    public boolean stopShareScreen() {
        final boolean stopped = mEngine.sendLocalVideoStream(OrtcVideoSource.Type.SCREEN, false) == 0;
        if (!mMaintainRes) {
            mEngine.closeVideoSource(OrtcVideoSource.Type.SCREEN);
        }
        return stopped;
    }

    @Override
    public void setDisplayId(int displayId) {
        mEngine.setDisplayId(displayId);
    }

    @Override
    public void setDisplayIdForTest(int displayId) {
        mEngine.setDisplayId(displayId);
    }

    @Override
    public void setLocalPreviewMirror(boolean mirror) {
        mEngine.setMirror(OrtcVideoSource.Type.SCREEN, mirror);
    }

    @Override
    public void initVideoRender(VideoSink render, int[] surfaceDimensions) {
        mEngine.initVideoRender(render, surfaceDimensions);
    }

    @Override
    public void initVideoRender(VideoSink render) {
        mEngine.initVideoRender(render);
    }

    @Override
    public void initVideoRender(VideoSink render, RendererCommon.RendererEvents events) {
        mEngine.initVideoRender(render, events);
    }

    @Override
    public void startAudioRecording() {
        mEngine.startAudioRecording();
    }

    @Override
    public void setAudioInputMode(int inputMode) {
        mEngine.setAudioInputMode(inputMode);
    }

    /**
     * In a small window the system bars and call and message windows are kept out of the shared
     * screen.
     */
    @Override
    public void setSmallWindowMode(boolean open, int smallScreenId, ComponentName top, Bundle extras) {
        final SmallWindowAndPrivacyManager manager = privacyManager();
        if ((manager == null || manager.setDefaultPrivacyWindow(open, extras) == 0) && mListener != null) {
            mListener.onPrivacyWindowUnsupported();
        }
    }

    @Override
    public void setPrivacyWindow(boolean open, List<String> packageNames, Bundle windowConfig) {
        final SmallWindowAndPrivacyManager manager = privacyManager();
        if ((manager == null || manager.setPrivacyWindow(open, packageNames, windowConfig) == 0) && mListener != null) {
            mListener.onPrivacyWindowUnsupported();
        }
    }

    @Override
    public void updateScreenCaptureSize() {
        mEngine.updateScreenCaptureSize(OrtcVideoSource.Type.SCREEN);
    }

    @Override
    public void setSystemAudioUid(int uid) {
        mEngine.setSystemAudioUid(uid);
    }

    /**
     * While blurred, the screen is sent as flat grey frames.
     */
    @Override
    public void blurScreen(boolean blur) {
        mEngine.setVideoProcessor(OrtcVideoSource.Type.SCREEN, blur ? mBlurProcessor : null);
    }

    /**
     * When enabled, a remote touch is placed by its position relative to the sender's view and
     * mapped onto this screen; otherwise it keeps the sender's pixel position.
     */
    @Override
    public void setScaleEnable(boolean isEnable) {
        mScaleEnabled = isEnable;
    }

    /**
     * The ORTC service has no version check; the call is only logged.
     */
    @Override
    public void checkServerVersion(String sn, String sdkVersion, String version) {
        Logging.w(TAG, "checkServerVersion is not offered by this engine, sdkVersion:" + sdkVersion);
    }

    @Override
    public int getSdkVersionCode() {
        return SDK_VERSION_CODE;
    }

    @Override
    public void sendAppStatReport(String appId, JSONObject data) {
        mEngine.sendAppStatReport(appId, data);
    }

    @Override
    public void notifyPeerReady(String telecomPeerName) {
        sendControl(telecomPeerName, TYPE_PEER_READY, true);
    }

    @Override
    public void setAudioStreamVolume(@NotNull String streamId, double volume) {
        mEngine.setAudioStreamVolume(streamId, volume);
    }

    @Override
    public void pauseStream(@NotNull String streamId) {
        mEngine.pauseStream(streamId);
    }

    @Override
    public void resumeStream(@NotNull String streamId) {
        mEngine.resumeStream(streamId);
    }

    // ---- engine events ----

    @Override
    public void onStatsReport(@NotNull MediaStatusReport statusReport) {
        if (mListener != null) {
            mListener.onStatsReport(statusReport);
        }
    }

    @Override
    public void onFirstFrameAvailable() {
    }

    @Override
    public void onRtcStats(String userId, RtcStats stats) {
    }

    @Override
    public void onLeaveRoom(String userId, RtcStats stats) {
    }

    @Override
    public void onError(ErrorInfo reason) {
        if (mListener != null) {
            mListener.onError(reason);
        }
    }

    @Override
    public void onRoomConnectStateChanged(RoomConnectState state, RoomStateChangeReason reason) {
        if (mListener != null) {
            mListener.onRoomConnectStateChanged(state, reason);
        }
    }

    @Override
    public void onMediaConnectStateChanged(MediaConnectState state) {
        if (mListener != null) {
            mListener.onMediaConnectStateChanged(state);
        }
    }

    private boolean isSelf(UserInfo userInfo) {
        final UserInfo self = mParams.getSelfUserInfo();
        return userInfo.mIsMySelf || (self != null && self.mUserId != null && self.mUserId.equals(userInfo.mUserId));
    }

    @Override
    public void onUserJoined(@NotNull UserInfo userInfo) {
        if (mListener == null) {
            return;
        }
        mListener.onUserJoined(userInfo);
        if (!isSelf(userInfo)) {
            mListener.onRemoteConnected(SystemClock.elapsedRealtime() - mEnterRoomTime);
        }
    }

    @Override
    public void onUserInfoChanged(@NotNull UserInfo userInfo) {
    }

    @Override
    public void onUserLeaved(@NotNull UserInfo userInfo) {
        if (mListener == null) {
            return;
        }
        mListener.onUserLeaved(userInfo);
        if (!isSelf(userInfo)) {
            mListener.onRemoteDisconnected();
        }
    }

    @Override
    public void onRemoteStreamOpened(@NotNull UserInfo owner, @NotNull String id, StreamInfo.StreamType type,
            String url, int maxSpatialLayer, int maxTemporalLayer) {
        if (mListener != null) {
            mListener.onRemoteStreamOpened(owner, id, type);
        }
    }

    /**
     * Every stream the room offers is received.
     */
    @Override
    public void onOpenedStreamInfo(@NotNull StreamInfo info) {
        mEngine.receiveRemoteStream(info.mStreamId, true);
    }

    @Override
    public void onClosedStreamInfo(@NotNull String streamId) {
    }

    @Override
    public void onRemoteStreamClosed(@NotNull String userId, @NotNull String streamId, StreamInfo.StreamType type) {
        if (mListener != null) {
            mListener.onRemoteStreamClosed(userId, streamId, type);
        }
    }

    @Override
    public void onCapturerStopped(OrtcVideoSource.Type type) {
        if (OrtcVideoSource.Type.SCREEN == type && mListener != null) {
            mListener.onCapturerStoped();
        }
    }

    @Override
    public void onNetworkTypeChanged(String type) {
        Logging.i(TAG, "network type: " + type);
    }

    @Override
    public void onSystemShareScreenStopped() {
        if (mListener != null) {
            mListener.onSystemShareScreenStopped();
        }
    }

    @Override
    public void onActiveSpeakerChanged(String userId) {
    }

    @Override
    public void onPeerNeedLeave() {
    }

    @Override
    public void onAudioDataRecorded(@NotNull byte[] data) {
    }

    @Override
    public void onCameraAvailable(@NotNull String cameraId) {
    }

    @Override
    public void onCameraUnavailable(@NotNull String cameraId) {
    }

    @Override
    public void onCameraConfigChangeDone(String cameraId, boolean success) {
    }

    @Override
    public void onCameraSwitchDone(boolean success) {
    }

    @Override
    public void onNetworkQuality(String targetId, String streamId, int lastmile, int sendQuality) {
    }

    @Override
    public void onPoorNetwork() {
        if (mListener != null) {
            mListener.onPoorNetwork("poor network");
        }
    }

    /**
     * Messages of the engine's data channel are passed on as data.
     */
    @Override
    public void onRemoteDataMessage(@NotNull String message) {
        if (mListener != null) {
            mListener.onRemoteData(message);
        }
    }

    private static JSONObject parseEnvelope(String message) {
        if (message == null || !message.startsWith("{")) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(message);
            return json.has(KEY_TYPE) ? json : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private void onRemoteTouch(JSONObject touch) {
        final MotionEvent event = TouchEventCodec.decode(touch, mContext, mScaleEnabled);
        if (event == null) {
            return;
        }
        mListener.onRemoteMotionEvent(event);
        if (mEventListener != null) {
            final GestureDescription gesture = mGestureBuilder.onEvent(event);
            if (gesture != null) {
                mEventListener.onRemoteEvent(gesture);
            }
        }
    }

    @Override
    public void onRoomCustomBroadcastReceived(String payload) {
    }

    @Override
    public void onStreamMessage(String roomId, String userId, String streamId, byte[] message) {
    }

    @Override
    public void onRoomCustomMsgReceived(UserInfo remoteUser, String type, String payload) {
    }

    /**
     * Envelopes from a peer are handled here; any other text message is passed on.
     */
    @Override
    public void onRoomTextMsgReceived(@NotNull ChatMessage message) {
        if (mListener == null) {
            return;
        }
        final JSONObject envelope = parseEnvelope(message.mMessage);
        if (envelope == null) {
            mListener.onRoomTextMsgReceived(message);
            return;
        }
        switch (envelope.optString(KEY_TYPE)) {
            case TYPE_DATA:
                mListener.onRemoteData(envelope.optString(KEY_DATA));
                break;
            case TouchEventCodec.TYPE_TOUCH:
                onRemoteTouch(envelope);
                break;
            case TYPE_REQUEST_CHANGE_ROLE:
                mListener.onRequestChangeRole(envelope.optString(KEY_DATA));
                break;
            case TYPE_RESPONSE_CHANGE_ROLE:
                final boolean agreed = envelope.optBoolean(KEY_DATA);
                mListener.onResponseChangeRole(agreed);
                if (agreed) {
                    mListener.onRoleChangeSuccess();
                }
                break;
            case TYPE_PEER_READY:
                mListener.onPeerReady();
                break;
            case TYPE_INJECTOR_STRATEGY:
                mListener.onSetInjectorStrategyBySignaling(envelope.optString(KEY_DATA));
                break;
            default:
                mListener.onRoomTextMsgReceived(message);
                break;
        }
    }

    @Override
    public void onCaptureSizeChanged(int width, int height) {
    }

    @Override
    public void onWhiteBoardOpen(boolean isOpened) {
    }

    @Override
    public void onPaintSeqNumberCheckReceived(JSONObject payload) {
    }

    @Override
    public void onPaintNotificationReceived(String uid) {
    }

    @Override
    public void onPaintCheckReceived(JSONObject payload) {
    }

    @Override
    public void onRoomStorageDataReceived(RoomStorageMessage data) {
    }

    @Override
    public void onRoomStorageQueried(JSONArray history) {
    }

    @Override
    public void onAudioRecordCreateFailed() {
        if (mListener != null) {
            mListener.onAudioRecordCreateFailed();
        }
    }

    @Override
    public void onAudioPlaybackFreezeState(long totalFreezeCount, long totalFreezeTime, long longestFreezeTime,
            long nearStallTotalFreezeTime, long nearStallLongestFreezeTime) {
        if (mListener != null) {
            mListener.onAudioPlaybackFreezeState(totalFreezeCount, totalFreezeTime, longestFreezeTime,
                    nearStallTotalFreezeTime, nearStallLongestFreezeTime);
        }
    }

    @Override
    public void onNativeCrash(String reason, String backtrace) {
        if (mListener != null) {
            mListener.onNativeCrash(reason, backtrace);
        }
    }
}
