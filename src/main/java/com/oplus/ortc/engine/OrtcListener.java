package com.oplus.ortc.engine;

import com.oplus.ortc.engine.audio.IOrtcAudioListener;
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
import com.oplus.ortc.mediasoup.NativeCrashMonitor;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The listener notify the process of all events of RTC
 */
public interface OrtcListener extends IOrtcAudioListener, NativeCrashMonitor.NativeCrashListener {
    /**
     * status stat of local device
     * @param statusReport
     */
    void onStatsReport(@NotNull MediaStatusReport statusReport);

    /**
     * remote media arrived
     */
    void onFirstFrameAvailable();

    /**
     * class contains statistics of the RTC engine
     */
    class RtcStats {
        /**
         * All fields are public, mutable, and have no initializer, so each reads 0 until filled
         * in. A 0 therefore cannot be told apart from "not set".
         */
        public int users;
        /**
         * Byte counters are Java ints, capped at 2,147,483,647 (about 2 GiB). At 250,000 bytes per
         * second that is reached after roughly 8,590 seconds, about 2.4 hours, and a larger count
         * does not fit.
         */
        public int txAudioBytes;
        public int txVideoBytes;
        public int rxAudioBytes;
        public int rxVideoBytes;
        /**
         * Rates are whole kilobits per second with no fractional part. The per-media rates sit
         * alongside the combined txKBitRate and rxKBitRate.
         */
        public int txAudioKBitRate;
        public int rxAudioKBitRate;
        public int txVideoKBitRate;
        public int rxVideoKBitRate;
        public int txKBitRate;
        public int rxKBitRate;
        /**
         * The totals share the same int range as the per-media byte counters above.
         */
        public int txBytes;
        public int rxBytes;
        /**
         * Packet loss is an int, unlike the CPU and memory ratios below, which are doubles given
         * in percent.
         */
        public int txPacketLossRate;
        public int rxPacketLossRate;
        public int gatewayRtt;
        public int lastMileDelay;
        /**
         * Duration is an int like the other counters, so it has the same 2,147,483,647 ceiling.
         */
        public int totalDuration;
        // The app CPU usage (%).
        public double cpuAppUsage;
        // The system CPU usage (%).
        public double cpuTotalUsage;
        // The app memory usage (%).
        public double memoryAppUsageRatio;
        // The system memory usage (%).
        public double memoryTotalUsageRatio;
        // The memory usage of the app (in Kbytes).
        public int memoryAppUsageInKbytes;
    }

    /**
     * rtc statistics
     * @param userId user id
     * @param stats statistics
     */
    void onRtcStats(String userId, RtcStats stats);

    /**
     * left the room
     * @param userId user id
     * @param stats statistics
     */
    void onLeaveRoom(String userId, RtcStats stats);

    /**
     * status of Rtc engine
     * @param reason error information
     */
    void onError(ErrorInfo reason);

    /**
     * room connection state changed
     * @param state new state
     * @param reason reason for state changed
     */
    void onRoomConnectStateChanged(RoomConnectState state, RoomStateChangeReason reason);

    /**
     * media connection state changed
     * @param state new state
     */
    void onMediaConnectStateChanged(MediaConnectState state);

    /**
     * a user joined the room
     */
    void onUserJoined(@NotNull UserInfo userInfo);

    /**
     * user nick changed, when users nick changed
     * @param userInfo user
     */
    void onUserInfoChanged(@NotNull UserInfo userInfo);

    /**
     * a user left the room
     * @param userInfo user
     */
    void onUserLeaved(@NotNull UserInfo userInfo);

    /**
     * a remote stream was opened
     * @param owner owner of stream
     * @param id stream id
     * @param type stream type
     * @param url liveStreamUrl
     * @param maxSpatialLayer
     * @param maxTemporalLayer
     */
    void onRemoteStreamOpened(@NotNull UserInfo owner, @NotNull String id, StreamInfo.StreamType type, String url, int maxSpatialLayer, int maxTemporalLayer);

    /**
     * a stream was opened
     * @param info stream information
     */
    void onOpenedStreamInfo(@NotNull StreamInfo info);

    /**
     * a stream was closed
     * @param streamId stream id
     */
    void onClosedStreamInfo(@NotNull String streamId);

    /**
     * when the stream destroyed
     * @param userId owner id of stream
     * @param streamId stream id
     * @param type stream type
     */
    void onRemoteStreamClosed(@NotNull String userId, @NotNull String streamId, StreamInfo.StreamType type);

    /**
     * capturer of the current device stopped
     * @param type video source type
     */
    void onCapturerStopped(OrtcVideoSource.Type type);

    /**
     * network type changed
     * @param type network type
     */
    void onNetworkTypeChanged(String type);

    /**
     * screen video share stopped, user choose 'stop sharing' in system dialog
     */
    void onSystemShareScreenStopped();

    // The active speaker changed.
    void onActiveSpeakerChanged(String userId);

    /**
     * peer needs to leave
     */
    void onPeerNeedLeave();

    /**
     * captured audio data during recording
     * @param data
     */
    void onAudioDataRecorded(@NotNull byte[] data);

    /**
     * camera available
     */
    void onCameraAvailable(@NotNull String cameraId);

    /**
     * camera unavailable
     */
    void onCameraUnavailable(@NotNull String cameraId);

    /**
     * camera configurate done
     */
    void onCameraConfigChangeDone(String cameraId, boolean success);

    /**
     * camera switch result
     */
    void onCameraSwitchDone(boolean success);

    /**
     * notify network quality to user
     * @param targetId
     * @param streamId
     * @param lastmile
     * @param sendQuality
     */
    void onNetworkQuality(String targetId, String streamId, int lastmile, int sendQuality);

    /**
     * notify transport poor to user
     */
    void onPoorNetwork();

    /**
     * get a message from data DataChannel
     * @param message data
     */
    void onRemoteDataMessage(@NotNull String message);

    /**
     * get room custom broadcast msg
     * @param payload
     */
    void onRoomCustomBroadcastReceived(String payload);

    /**
     * get a message from StreamDataChannel
     * @param streamId stream id
     * @param message data
     */
    void onStreamMessage(String roomId, String userId, String streamId, byte[] message);

    /**
     * get custom message
     * @param remoteUser
     * @param type message type
     * @param payload message body
     */
    void onRoomCustomMsgReceived(UserInfo remoteUser, String type, String payload);

    /**
     * get room text message
     * @param message chat message
     */
    void onRoomTextMsgReceived(@NotNull ChatMessage message);

    /**
     * capture size changed
     * @param width capture frame width
     * @param height capture frame height
     */
    void onCaptureSizeChanged(int width, int height);

    /**
     * Flag if whiteboard is opened or closed
     * @param isOpened is opened or closed
     */
    void onWhiteBoardOpen(boolean isOpened);

    /**
     * receive paint seq number inspection result
     * @param payload paint seq number inspection result
     */
    void onPaintSeqNumberCheckReceived(JSONObject payload);

    /**
     * receive paint notification
     * @param uid paint notification
     */
    void onPaintNotificationReceived(String uid);

    /**
     * receive paint check
     * @param payload paint inspection result
     */
    void onPaintCheckReceived(JSONObject payload);

    /**
     * receive server's room storage message
     * @param data
     */
    void onRoomStorageDataReceived(RoomStorageMessage data);

    /**
     * receive room storage history
     * @param history
     */
    void onRoomStorageQueried(JSONArray history);
}
