package com.oplus.sharescreen.data.ortc.assistance

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.oplus.ortc.RendererCommon
import com.oplus.ortc.VideoSink

/**
 * Defines a public interface used to control assistance.
 * Every method defaults to doing nothing.
 */
interface AssistanceController {

    /**
     * Sets the display ID.
     *
     * @param displayId the display ID.
     */
    fun setDisplayId(displayId: Int) {}

    /**
     * Sets the system audio uid.
     *
     * @param uid the system audio uid.
     */
    fun setSystemAudioUid(uid: Int) {}

    /**
     * Sets the quality mode.
     *
     * @param quality the quality mode.
     */
    fun setQuality(quality: Int) {}

    /**
     * Adds the local video renderer.
     *
     * @param render the local video renderer.
     */
    fun addLocalRenderer(render: VideoSink) {}

    /**
     * Adds the remote video renderer.
     *
     * @param assistanceRender the remote video renderer.
     * @param renderEvent the callback of renderer events.
     */
    fun addRemoteRenderer(assistanceRender: VideoSink, renderEvent: RendererCommon.RendererEvents) {}

    /**
     * Uses to set layout mode.
     *
     * @param displayMode The layout mode.
     */
    fun setLayoutMode(displayMode: Int) {}

    /**
     * Sets the orientation.
     *
     * @param orientation The orientation flag.
     */
    fun setOrientation(orientation: Int) {}

    /**
     * Joins a room.
     *
     * @param roomId the room ID.
     * @param userId the user ID.
     * @param intent an optional intent.
     */
    fun joinRoom(roomId: String, userId: String, intent: Intent?) {}

    /**
     * Handles the result of the media projection.
     */
    fun onMediaProjectionResult(mediaProjectionIntent: Intent) {}

    /**
     * Handles the media projection permission result.
     */
    fun onProjectionPermissionResult(mediaProjectionPermissionIntent: Intent) {}

    /**
     * Called when the media projection has started.
     */
    fun onProjectionStarted(mediaProjectionPermissionIntent: Intent) {}

    /**
     * Starts assistance.
     */
    fun startAssistance() {}

    /**
     * Responds to the status change from the peer side.
     */
    fun responseChangeRole(remoteRequestActiveRole: Boolean) {}

    /**
     * Requests a change in role from peer.
     */
    fun requestChangeRole(selfRequestActiveRole: Boolean) {}

    /**
     * Uses to processing touch events.
     */
    fun onTouch(view: View, event: MotionEvent) {}

    /**
     * Enters a room again.
     */
    fun reEnterRoom(token: String = "") {}

    /**
     * Enables or disables the video.
     */
    fun setVideoEnabled(isEnable: Boolean) {}

    /**
     * Sets audio mode.
     */
    fun setAudioMode(type: Int) {}

    /**
     * Sets the muted state.
     */
    fun setMuted(isEnable: Boolean) {}

    /**
     * Handles received data.
     */
    fun onDataReceived(data: String) {}

    /**
     * Sets screen sharing status.
     */
    fun setScreenSharing(isEnable: Boolean) {}

    /**
     * Handles in calling intent.
     */
    fun handleInCallingIntent(intent: Intent?) {}

    /**
     * Sets assistance enabled.
     */
    fun setAssistanceEnabled(enable: Boolean, token: Intent?) {}

    /**
     * Stops assistance.
     */
    fun stopAssistance() {}

    /**
     * Reports user privacy events
     */
    fun onPrivacyListChanged(isInPrivacyScope: Boolean, privacyList: List<String>, activeApps: Bundle?) {}

    /**
     * Pauses assistance.
     */
    fun pauseAssistance() {}

    /**
     * Resumes assistance.
     */
    fun resumeAssistance() {}

    /**
     * Destroys the controller.
     */
    fun destroy() {}
}
