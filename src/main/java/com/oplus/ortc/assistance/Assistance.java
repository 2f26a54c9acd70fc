/*
 * Declares the abstract engine API for a remote assistance session: joining and leaving a room,
 * switching the master role, sharing the screen and system audio, rendering local and remote
 * video, forwarding touches, setting end-to-end keys and controlling individual streams. The
 * static createEngine factory is the only construction path shown, and the instances it returns
 * are AssistanceEngineImpl objects. ServerInfo is the value type that
 * AssistanceListener.onServerInfo receives for version-compatibility reports.
 */
package com.oplus.ortc.assistance;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.oplus.ortc.EglBase;
import com.oplus.ortc.RendererCommon;
import com.oplus.ortc.VideoSink;
import com.oplus.ortc.assistance.impl.AssistanceEngineImpl;
import com.oplus.ortc.audio.OrtcAudioSource;
import com.oplus.ortc.engine.def.AuthInfo;
import com.oplus.ortc.engine.def.RoomConnectState;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public abstract class Assistance {

	/**
	 * Equals Android API level 31 (Android 12, S) and is the level required by the RequiresApi
	 * annotations on setDisplayId and setDisplayIdForTest, so lint flags calls to them made on
	 * older platforms.
	 */
	public static final int VERSION_CODES_S = 31;

	public abstract void destroy();

	public abstract void enterRoom(AuthInfo authInfo, String roomId);

	public abstract void leaveRoom();

	public abstract RoomConnectState getConnectionState();

	public abstract int getUserCount();

	public abstract void updateMaster(boolean isMaster);

	public abstract void setVideoEnabled(boolean enabled);

	public abstract void setAudioStreamType(int audioSteamType);

	public abstract void updateMediaProjection(MediaProjection projection);

	/**
	 * Shaped like View.OnTouchListener.onTouch but returns void, so it cannot serve as that
	 * listener directly; a forwarding listener has to call it and pick its own boolean result.
	 */
	public abstract void onTouch(View view, MotionEvent event);

	public abstract void setTouchEventEnabled(boolean enabled);

	public abstract void setE2EEKey(String key, int keyIndex);

	public abstract void maintainRes(boolean maintain);

	public abstract EglBase.Context getSharedEglContext();

	public abstract void setLocalVideoRenderer(@Nullable VideoSink renderer);

	public abstract void setRemoteVideoRenderer(String userId, @Nullable VideoSink renderer);

	public abstract void requestChangeRole(String userRole, String campId, boolean isOnlyForSwitchCamp);

	public abstract void responseChangeRole(String userId, boolean result);

	public abstract void sendData(String userId, String data);

	public abstract void setExternalAudioSource(OrtcAudioSource source);

	public abstract void setTouchRotation(int rotationDegrees);

	public abstract void setScreenRotation(int degrees);

	public abstract boolean setMicEnable(boolean ebable);

	public abstract String generateE2EEKey();

	public abstract void adjustLocalRecordVolume(int percent);

	public abstract void muteLocalAudioPlay(boolean mute);

	public abstract void setInjectorStrategyToPeer(String userId, String strategy);

	public abstract boolean startShareScreen(Intent intent);

	public abstract boolean startShareSystemAudio(Intent intent, int uid);

	public abstract boolean stopShareSystemAudio();

	public abstract boolean stopShareScreen();

	@RequiresApi(api = VERSION_CODES_S)
	public abstract void setDisplayId(int displayId);

	@RequiresApi(api = VERSION_CODES_S)
	public abstract void setDisplayIdForTest(int displayId);

	public abstract void setLocalPreviewMirror(boolean mirror);

	/**
	 * The three overloads differ only in the extra argument: an int array of surface dimensions,
	 * no extra argument, or RendererEvents callbacks.
	 */
	public abstract void initVideoRender(VideoSink render, int[] surfaceDimensions);

	public abstract void initVideoRender(VideoSink render);

	public abstract void initVideoRender(VideoSink render, RendererCommon.RendererEvents events);

	public abstract void startAudioRecording();

	public abstract void setAudioInputMode(int inputMode);

	public abstract void setSmallWindowMode(boolean open, int smallScreenId, ComponentName top,
			Bundle extras);

	public abstract void setPrivacyWindow(boolean open, List<String> packageNames, Bundle windowConfig);

	public abstract void updateScreenCaptureSize();

	public abstract void setSystemAudioUid(int uid);

	public abstract void blurScreen(boolean blur);

	public abstract void setScaleEnable(boolean isEnable);

	public abstract void checkServerVersion(String sn, String sdkVersion, String version);

	public abstract int getSdkVersionCode();

	public abstract void sendAppStatReport(String appId, JSONObject data);

	public abstract void notifyPeerReady(String telecomPeerName);

	public abstract void setAudioStreamVolume(@NotNull String streamId, double volume);

	public abstract void pauseStream(@NotNull String streamId);

	public abstract void resumeStream(@NotNull String streamId);

	/*
	 * Simple representation of the state of server, mainly related to version
	 * compatibility.
	 */
	public static class ServerInfo {
		/**
		 * All four fields are public and final, so a ServerInfo is fixed once constructed; support
		 * sits alongside the inclusive-looking min/max version bounds without any check tying them
		 * together.
		 */
		public final boolean support;
		public final String serverVersion;
		public final int minSupportVersion;
		public final int maxSupportVersion;

		public ServerInfo(boolean support,
				String serverVersion,
				int minSupportVersion,
				int maxSupportVersion) {
			this.support = support;
			this.serverVersion = serverVersion;
			this.minSupportVersion = minSupportVersion;
			this.maxSupportVersion = maxSupportVersion;
		}

		@Override
		public String toString() {
			return "{ supported:" + support +
					", serverVersion:" + serverVersion +
					", minSupportVersion:" + minSupportVersion +
					", maxSupportVersion:" + maxSupportVersion + " }";
		}
	}

	/**
	 * Create Assistance object.
	 *
	 * @param context       Android context.
	 * @param params        Ortc call parameters.
	 * @param handler       listener for signaling state.
	 * @param eventListener listener for touch event fired.
	 * @return Assistance instance.
	 */
	public static Assistance createEngine(
			Context context,
			AssistanceParams params,
			AssistanceListener handler,
			MotionEventListener eventListener) {
		// Each call builds a fresh AssistanceEngineImpl; nothing here caches or shares instances,
		// and all four arguments are passed through unchecked.
		return new AssistanceEngineImpl(context, params, handler, eventListener);
	}
}
