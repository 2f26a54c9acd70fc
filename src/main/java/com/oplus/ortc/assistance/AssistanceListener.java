/*
 * Declares the callbacks an assistance engine reports through: remote peer connection, room and
 * media connection state, errors, remote streams opening and closing, statistics and playback
 * freezes, remote touch and data, users joining and leaving, role changes, server version info and
 * teardown. An implementation is handed to Assistance.createEngine as its handler argument. Two
 * onError overloads coexist, one taking the coarse ErrorReason enum and one taking a detailed
 * ErrorInfo, and an implementer must supply both.
 */
package com.oplus.ortc.assistance;

import android.view.MotionEvent;

import com.oplus.ortc.StatsReport;
import com.oplus.ortc.engine.def.ChatMessage;
import com.oplus.ortc.engine.def.ErrorInfo;
import com.oplus.ortc.engine.def.MediaConnectState;
import com.oplus.ortc.engine.def.RoomConnectState;
import com.oplus.ortc.engine.def.RoomStateChangeReason;
import com.oplus.ortc.engine.def.StreamInfo;
import com.oplus.ortc.engine.def.UserInfo;
import com.oplus.ortc.engine.report.data.MediaStatusReport;

import org.jetbrains.annotations.NotNull;

public interface AssistanceListener {
	/**
	 * Callback fired once the remote peer is connected.
	 */
	void onRemoteConnected(double connectTime);

	/**
	 * Callback fired once the remote peer is disconnected.
	 */
	void onRemoteDisconnected();

	/**
	 * Coarse failure categories delivered through onError(ErrorReason); the ErrorInfo overload
	 * below carries the detailed form.
	 */
	enum ErrorReason {
		JOIN_ROOM_ERR,
		SEND_SDP_ERR,
		SEND_MSG_ERR,
		PARSE_MSG_ERR,
		REMOTE_HANG_UP,
		AUDIO_RECORD_ERR
	}

	/**
	 * Callback fired once an error happened.
	 */
	void onError(ErrorReason reason);

	void onMediaConnectStateChanged(MediaConnectState state);

	void onRoomConnectStateChanged(RoomConnectState state, RoomStateChangeReason reason);

	void onError(ErrorInfo errInfo);

	enum ConnectionState {
		WS_FAILED,
		WS_REMOTE_LOST,
		WS_RECONNECTED,
		MEDIA_CONNECTED,
		MEDIA_DISCONNECTED,
		MEDIA_FAILED
	}

	void onPrivacyWindowUnsupported();

	void onSystemAudioUnsupported(int dataSize);

	void onSystemShareScreenStopped();

	void onAudioRecordCreateFailed();

	void onRemoteStreamOpened(@NotNull UserInfo userInfo, @NotNull String streamId, StreamInfo.StreamType streamType);

	/**
	 * Identifies the user only by id, unlike onRemoteStreamOpened, which passes the full UserInfo.
	 */
	void onRemoteStreamClosed(@NotNull String userId, @NotNull String streamId, StreamInfo.StreamType streamType);

	void onStatsReady(final StatsReport[] reports);

	void onStatsReport(@NotNull MediaStatusReport mediaStatusReport);

	void onAudioPlaybackFreezeState(long totalFreezeCount, long totalFreezeTime, long longestFreezeTime,
			long nearStallTotalFreezeTime, long nearStallLongestFreezeTime);

	void onRemoteMotionEvent(MotionEvent event);

	void onCapturerStoped();

	/**
	 * Callback fired once ortc client is destroyed.
	 */
	void onAssistanceDestroyed();

	void onRemoteData(String data);

	void onNativeCrash(String reason, String backtrace);

	void onUserJoined(UserInfo userInfo);

	void onUserLeaved(UserInfo userInfo);

	void onRoleChangeSuccess();

	void onResponseChangeRole(boolean agreed);

	void onRequestChangeRole(String campId);

	void onRoomTextMsgReceived(ChatMessage message);

	void onPoorNetwork(String desc);

	void onSignatureError(String errInfo);

	void onPeerReady();

	/**
	 * Receives Assistance.ServerInfo, not the legacy ServerInfo class of the same shape.
	 */
	void onServerInfo(Assistance.ServerInfo serverInfo);

	void onSetInjectorStrategyBySignaling(String injectorStrategy);
}
