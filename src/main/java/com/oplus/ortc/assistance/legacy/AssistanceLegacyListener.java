package com.oplus.ortc.assistance.legacy;

import android.accessibilityservice.GestureDescription;
import android.view.MotionEvent;

import com.oplus.ortc.StatsReport;

/**
 * Legacy callbacks. Connection changes arrive as ConnectionState through onConnectionChanged, and
 * onPoorNetwork carries no description.
 */
public interface AssistanceLegacyListener {
	/**
	 * Callback fired once the remote peer is connected.
	 */
	void onRemoteConnected(double connectTime);

	/**
	 * Callback fired once the remote peer is disconnected.
	 */
	void onRemoteDisconnected();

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

	enum ConnectionState {
		WS_FAILED,
		WS_REMOTE_LOST,
		WS_RECONNECTED,
		MEDIA_CONNECTED,
		MEDIA_DISCONNECTED,
		MEDIA_FAILED
	}

	/**
	 * This is the only method in either listener that takes ConnectionState.
	 */
	void onConnectionChanged(ConnectionState state);

	void onPrivacyWindowUnsupported();

	void onSystemAudioUnsupported(int dataSize);

	void onAudioRecordCreateFailed();

	void onStatsReady(final StatsReport[] reports);

	void onRemoteEvent(GestureDescription gesture);

	void onRemoteMotionEvent(MotionEvent event);

	void onServerInfo(AssistanceLegacy.ServerInfo serverInfo);

	void onCapturerStoped();

	/**
	 * Callback fired once ortc client is destroyed.
	 */
	void onAssistanceDestroyed();

	void onPeerReady();

	void onPoorNetwork();

	void onRemoteData(String data);

	void onRoleChangeSuccess();

	/**
	 * The flag here means member to master, the opposite direction from the flag of
	 * AssistanceLegacy.requestChangeRole, which means master to member.
	 */
	void onRequestChangeRole(boolean fromMemberToMaster);

	void onResponseChangeRole(boolean agreed);

	void onSignatureError(String errInfo);
}
