/*
 * Declares the older abstract engine API. Room entry takes a log string, a camp id and an intent,
 * the listener can be attached later through setRtcListener, renderers are initialised with
 * concrete AssistanceTextureViewRender or AssistanceSurfaceViewRender views, and screen and
 * system-audio capture are spread over separate init, open, start, stop, close, pause and resume
 * methods. The four createEngine overloads all funnel into the four-argument one, filling any
 * missing parameters, listener or motion listener with null, and that overload constructs
 * AssistanceLegacyImpl. ServerInfo copies the shape of Assistance.ServerInfo but is a distinct
 * type, and it is the one AssistanceLegacyListener.onServerInfo receives.
 */
package com.oplus.ortc.assistance.legacy;

import android.accessibilityservice.GestureDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.oplus.ortc.RendererCommon;
import com.oplus.ortc.VideoSink;
import com.oplus.ortc.assistance.MotionEventListener;
import com.oplus.ortc.assistance.legacy.impl.AssistanceLegacyImpl;
import com.oplus.ortc.assistance.ui.AssistanceSurfaceViewRender;
import com.oplus.ortc.assistance.ui.AssistanceTextureViewRender;

import java.util.List;

public abstract class AssistanceLegacy {

	/**
	 * Android API level 31, declared separately from Assistance.VERSION_CODES_S; it is the level
	 * required by setDisplayId and setDisplayIdForTest here.
	 */
	public static final int VERSION_CODES_S = 31;

	public abstract void destroy();

	public abstract void enterRoom(String log, String campId, Intent surfaceViewIntent);

	public abstract void updateIceServers();

	public abstract void changeRole(boolean isMaster);

	public abstract void reEnterRoom(String hotsoonSN);

	public abstract void checkServerVersion(String sn, String sdkVersion, String version);

	public abstract void exitRoom(String reason);

	public abstract void setVideoEnabled(boolean enable);

	public abstract void updateMediaProjection(MediaProjection mediaProjection);

	public abstract void onTouch(View view, MotionEvent motionEvent);

	public abstract void setTouchEventEnabled(boolean enable);

	public abstract void maintainRes(boolean isMaintaint);

	/**
	 * The only method shown that supplies a listener to an engine built through an overload that
	 * passed null for it.
	 */
	public abstract void setRtcListener(AssistanceLegacyListener rtcListener);

	public abstract void setAssistanceRender(VideoSink assistanceRender);

	public abstract void initAssistanceRender(AssistanceTextureViewRender assistanceTextureViewRender,
			RendererCommon.RendererEvents rendererEvents);

	/**
	 * Overloaded on the concrete view class, so the renderer's static type selects the method at
	 * compile time.
	 */
	public abstract void initAssistanceRender(AssistanceTextureViewRender render);

	public abstract void initAssistanceRender(AssistanceSurfaceViewRender render);

	public abstract void requestChangeRole(boolean fromMasterToMember);

	public abstract void responseChangeRole(boolean agree);

	public abstract void sendData(String data);

	public abstract void setTouchRotation(int screenRotation);

	public abstract void setScreenRotation(int rotation);

	public abstract boolean setMicrophoneMute(boolean toMute);

	public abstract void startShareScreen();

	public abstract void stopShareScreen();

	public abstract void closeShareScreen();

	public abstract boolean getMicEnabled();

	public abstract void recordSystemAudio(Intent data);

	public abstract void recordSystemAudio(Intent data, int uid);

	public abstract void startAudioRecording();

	public abstract void setAudioInputMode(int audioInputMode);

	public abstract void initShareScreen(Intent shareScreenIntent);

	public abstract void openShareScreen(Intent shareScreenIntent);

	public abstract void setSmallWindowMode(boolean open,
			int screenId,
			ComponentName topActivity,
			Bundle configuration);

	public abstract void setPrivacyWindow(boolean open, List<String> packageNames, Bundle windowConfig);

	public abstract void setSystemAudioUid(int uid);

	public abstract boolean setMicEnabled(boolean open);

	public abstract void blurScreen(boolean blur);

	@RequiresApi(api = VERSION_CODES_S)
	public abstract void setDisplayId(int displayId);

	@RequiresApi(api = VERSION_CODES_S)
	public abstract void setDisplayIdForTest(int displayId);

	public abstract void setMicrophoneGain(int progress);

	public abstract void onRemoteEvent(GestureDescription gesture);

	public abstract void notifyPeerReady();

	public abstract void setScaleEnable(boolean isEnable);

	public abstract void pauseScreenCapturer();

	public abstract void resumeScreenCapturer();

	/**
	 * Deprecated; the two- and four-argument createEngine overloads take
	 * AssistanceLegacyParameters at construction instead.
	 */
	@Deprecated
	public abstract void setParameters(AssistanceLegacyParameters parameters);

	/**
	 * Video codec used by the client.
	 */
	public enum VideoCodec {
		VP8,
		VP9,
		H264_BASELINE,
		H264_HIGH
	}

	public enum AudioQuality {
		DEFAULT,
		LOW,
		HIGH,
	}

	public enum VideoQuality {
		LOW,
		MEDIUM,
		HIGH,
		SUPER
	}

	/**
	 * Same fields and toString as Assistance.ServerInfo, but it is a separate class, so an
	 * instance of one cannot be passed where the other is expected.
	 */
	public static class ServerInfo {
		public final boolean support;
		public final String serverVersion;
		public final int minSupportVersion;
		public final int maxSupportVersion;

		public ServerInfo(boolean support, String serverVersion,
				int minSupportVersion, int maxSupportVersion) {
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
	 * Create Assistance object
	 */
	@Deprecated
	public static AssistanceLegacy createEngine(Context context) {
		// Passes null for parameters, listener and motion listener, leaving setRtcListener as the
		// way to attach a listener.
		return createEngine(context, null, null, null);
	}

	/**
	 * Create Assistance object
	 */
	public static AssistanceLegacy createEngine(Context context,
			AssistanceLegacyParameters params) {
		// Both listeners are left null.
		return createEngine(context, params, null, null);
	}

	/**
	 * Create Assistance object
	 */
	@Deprecated
	public static AssistanceLegacy createEngine(Context context,
			AssistanceLegacyListener rtcListener) {
		// A bare null second argument matches both this overload and the parameters overload, so
		// it will not compile without a cast to pick one.
		return createEngine(context, null, rtcListener, null);
	}

	/**
	 * Create Assistance object
	 */
	public static AssistanceLegacy createEngine(Context context,
			AssistanceLegacyParameters parameters, AssistanceLegacyListener rtcListener,
			MotionEventListener eventListener) {
		// Every overload ends here, and the arguments reach AssistanceLegacyImpl unchanged, nulls
		// included.
		return new AssistanceLegacyImpl(context, parameters, rtcListener, eventListener);
	}
}
