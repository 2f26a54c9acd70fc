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
     * Sets the touch rotation.
     *
     * @param rotation the touch rotation in degrees.
     */
    fun setTouchRotation(rotation: Int) {}

    /**
     * Adds the local video renderer.
     *
     * @param render the local video renderer.
     */
    fun addLocalRenderer(render: VideoSink) {}

    /**
     * Initialises the assistance video renderer.
     *
     * @param assistanceRender the video renderer.
     * @param renderEvent the callback of renderer events.
     */
    fun initAssistanceRender(assistanceRender: VideoSink, renderEvent: RendererCommon.RendererEvents) {}

    /**
     * Sets the audio input mode.
     *
     * @param inputMode The audio input mode.
     */
    fun setAudioInputMode(inputMode: Int) {}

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
     * Records the system audio through the media projection.
     */
    fun recordSystemAudio(mediaProjectionIntent: Intent) {}

    /**
     * Opens the screen share with the media projection.
     */
    fun openShareScreen(mediaProjectionPermissionIntent: Intent) {}

    /**
     * Initialises the screen share with the media projection.
     */
    fun initShareScreen(mediaProjectionPermissionIntent: Intent) {}

    /**
     * Stops the screen share.
     */
    fun stopShareScreen() {}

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
     * Enables or disables the touch events.
     */
    fun setTouchEventEnabled(isEnable: Boolean) {}

    /**
     * Sets the microphone gain.
     */
    fun setMicrophoneGain(gain: Int) {}

    /**
     * Enables or disables the video.
     */
    fun setVideoEnabled(isEnable: Boolean) {}

    /**
     * Handles received data.
     */
    fun onDataReceived(data: String) {}

    /**
     * Enables or disables the microphone.
     */
    fun setMicEnabled(isEnable: Boolean) {}

    /**
     * Starts the screen share.
     */
    fun startShareScreen(intent: Intent?) {}

    /**
     * Changes the role.
     */
    fun changeRole(isMaster: Boolean, intent: Intent?) {}

    /**
     * Tells the peer that this side is ready.
     */
    fun notifyReadyToPeer() {}

    /**
     * Sets the privacy windows kept out of the share.
     */
    fun setPrivacyWindow(isInPrivacyScope: Boolean, privacyList: List<String>, activeApps: Bundle?) {}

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
