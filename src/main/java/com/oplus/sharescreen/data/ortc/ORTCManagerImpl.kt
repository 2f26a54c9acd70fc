package com.oplus.sharescreen.data.ortc

import app.connect.ConnectCallback
import com.coloros.sharescreen.common.utils.LogUtil
import com.oplus.ortc.RendererCommon
import com.oplus.sharescreen.data.ortc.assistance.AssistanceController
import com.oplus.sharescreen.domain.entities.request.OrtcToken
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.connect.NoticeReason
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ORTCManagerImpl : ORTCManager() {

    /**
     * Listener calls are posted to the main thread here, whichever thread the engine calls back
     * on.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main)

    private val renderEventImpl = object : RendererCommon.RendererEvents {
        override fun onFirstFrameRendered() {
            mainScope.launch {
                assistListener?.onFirstFrameRendered()
            }
        }

        override fun onFrameResolutionChanged(width: Int, height: Int, rotation: Int) {
            mainScope.launch {
                assistListener?.onFrameResolutionChanged(width, height, rotation)
            }
        }
    }

    private val rtcCallback = object : ConnectCallback {
        override fun onConnectSuccessSync() {
            mainScope.launch {
                startAudioManagerOnConnectSuccess()
            }
            // A separate launch queued after the audio start, so the audio manager starts before
            // the listener hears of the connection.
            mainScope.launch {
                assistListener?.onConnectSuccessSync()
            }
        }

        override fun onError() {
            mainScope.launch {
                // Release comes before the listener is told, and the listener is cleared last, so
                // it gets this error once and later callbacks reach no one.
                release()
                assistListener?.onError()
                assignAssistListener(null)
            }
        }

        override fun onMediaConnected() {
            mainScope.launch {
                assistListener?.onReconnectSuccessSync()
            }
        }
    }

    override fun createEngine(isReconnect: Boolean) {
        // Both paths fetch a token and continue in doSuccess / doFailed
        if (isReconnect) {
            // On reconnect the token is refreshed instead of requested anew.
            refreshOrtcToken(::doSuccess, ::doFailed)
        } else {
            requestOrtcToken(::doSuccess, ::doFailed)
        }
    }

    fun doSuccess(token: OrtcToken) {
        startEngine(token)
    }

    fun doFailed(code: Int, message: String) {
        onEngineCreateFailed(code, message)
    }

    override fun notice(noticeReason: NoticeReason) {
        mainScope.launch {
            LogUtil.info(TAG, "notice(), noticeReason:$noticeReason")
            assistListener?.onNotice(noticeReason)
        }
    }

    override fun hangUp(reason: HangupReason) {
        mainScope.launch {
            LogUtil.info(TAG, "hangUp, reason:$reason")
            // Same order as onError: release, notify with the reason, then drop the listener.
            release()
            assistListener?.onHangUp(reason)
            assignAssistListener(null)
        }
    }

    fun startAudioManagerOnConnectSuccess() {
        assistAudioManager.startAudioManager()
    }

    /**
     * Assistance controller that keeps every default implementation.
     */
    class DefaultAssistanceController : AssistanceController

    companion object {
        private const val TAG = "ORTCManagerImpl"
    }
}
