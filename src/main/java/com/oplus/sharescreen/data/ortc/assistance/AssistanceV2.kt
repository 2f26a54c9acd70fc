/*
 * Wraps an ORTC Assistance engine for one screen-sharing session. It builds the engine from fixed
 * params at construction, forwards caller commands (join, share, mic, roles, rendering, touch,
 * data) to it, and turns the engine's listener events into calls on a ShareSessionListener. Room
 * and media events, stats samples and errors arrive through the listener object, which updates
 * shared fields such as roomConnected, the fps stall flags, the stats counters and peerId. The
 * peer id arrives after joinRoom, through onUserJoined or setRemoteId, and a ready-notify deferred
 * until then is completed at that point. Error retry and reEnterRoom rebuild the engine and
 * reapply settings cached in fields; destroy flushes statistics, clears that state and releases
 * the engine.
 */
package com.oplus.sharescreen.data.ortc.assistance

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.annotation.RequiresApi
import app.connect.ShareSessionListener
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.AuthUtils
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.NetWorkMonitor
import com.coloros.sharescreen.common.utils.RomVersionUtil
import com.coloros.sharescreen.common.utils.SystemInfoUtil
import com.coloros.sharescreen.common.utils.UserIdUtil
import com.oplus.ortc.ContextUtils
import com.oplus.ortc.RendererCommon
import com.oplus.ortc.StatsReport
import com.oplus.ortc.VideoSink
import com.oplus.ortc.assistance.Assistance
import com.oplus.ortc.assistance.AssistanceListener
import com.oplus.ortc.assistance.AssistanceParams
import com.oplus.ortc.engine.def.ChatMessage
import com.oplus.ortc.engine.def.ErrorInfo
import com.oplus.ortc.engine.def.MediaConnectState
import com.oplus.ortc.engine.def.OrtcParams
import com.oplus.ortc.engine.def.RoomConnectState
import com.oplus.ortc.engine.def.RoomStateChangeReason
import com.oplus.ortc.engine.def.StreamInfo
import com.oplus.ortc.engine.def.UserInfo
import com.oplus.ortc.engine.report.data.MediaStatusReport
import com.oplus.ortc.engine.report.data.PlayerInfo
import com.oplus.ortc.engine.report.data.PusherInfo
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import share.ShareStateHolder
import stats.PlayerStats
import stats.PusherStats

/**
 * isMaster is read only once, into params. connectState is read by the listener to choose whether
 * a transport or peer event counts as connected.
 */
class AssistanceV2(
    rtcCallback: ShareSessionListener,
    isMaster: Boolean,
    connectState: ShareStateHolder
) : IAssistance {
    /**
     * Built once in init and reused by reInitEngine, so every rebuilt engine starts from the same
     * configuration.
     */
    private val params = AssistanceParams()
    /**
     * Remembered so it can be attached when a remote video stream opens after this renderer was
     * supplied.
     */
    var assistanceRender: VideoSink? = null
        private set
    /**
     * Every forward uses a safe call, so while pauseAssistance has nulled this, engine events are
     * silently dropped.
     */
    var rtcCallback: ShareSessionListener?
        private set
    /**
     * Kept so resumeAssistance can restore the callback after a pause.
     */
    private val initialRtcCallback: ShareSessionListener = rtcCallback
    /**
     * Target of notifyPeerReady, role requests and sendData. It stays null until onUserJoined or
     * setRemoteId supplies it, and destroy clears it.
     */
    private var peerId: String? = null
    /**
     * Holds the stream id of the remote video stream; while it is blank, addLocalRenderer only
     * stores the renderer.
     */
    var remoteUserId: String = ""
    /**
     * Null until setMicEnabled runs; destroy sets it to false.
     */
    var micEnabled: Boolean? = null
        private set
    /**
     * Cached so that startShareSystemAudio and a rebuilt engine use the last uid set; it is 0
     * until setSystemAudioUid runs.
     */
    private var systemAudioUid = 0
    /**
     * Counts engine rebuilds by reEnterRoom. Values 0 to 4 allow a rebuild, so the sixth call
     * reports onRemoteDisconnected instead.
     */
    private var reConnectTimes: Int = 0
    /**
     * Delayed retry scheduled by onError; destroy cancels it.
     */
    private var retryJob: Job? = null
    /**
     * Replaced by reInitEngine, so calls always go through this field rather than a saved
     * reference.
     */
    private var engine: Assistance
    /**
     * Set by the first CONNECTED event; from then on a CONNECTED event is treated as a reconnect.
     */
    var roomConnected = false
    private var stalled = false
    private var lastFpsZero = false
    /**
     * Counts stats samples with a valid fps. Only samples 7 to 30 feed the aggregate.
     */
    private var pusherReportCount = 0
    private var playerReportCount = 0
    private var pusherStats = PusherStats()
    private var playerStats = PlayerStats()
    /**
     * Incremented once per onPoorNetwork event; destroy reports it and resets it to zero.
     */
    var poorNetworkCount = 0
    /**
     * Saved together with renderEvents from initAssistanceRender, so that reInitEngine can attach
     * both to a rebuilt engine.
     */
    private var initRender: VideoSink? = null
    private var renderEvents: RendererCommon.RendererEvents? = null
    /**
     * Saved by joinRoom for reEnterRoom and for the stat report.
     */
    private var roomId = ""
    /**
     * Time in milliseconds of the last accepted startShareScreen, used for the 3000 ms throttle.
     */
    private var lastShareStartTime = 0L
    /**
     * Set when notifyReadyToPeer could not send; setRemoteId then retries, and joinRoom clears it.
     */
    private var notifyPending = false
    /**
     * Limits notifyPeerReady to one call per joinRoom.
     */
    private var peerNotified = false

    /**
     * Translates engine events into ShareSessionListener calls. Many callbacks have empty bodies,
     * so those events have no effect here.
     */
    private val listener: AssistanceListener = object : AssistanceListener {
        override fun onRoomConnectStateChanged(newState: RoomConnectState?, reason: RoomStateChangeReason?) {
            LogUtils.debug(TAG, "onRoomConnectStateChanged: state: $newState, reason: $reason")
            when (newState) {
                RoomConnectState.CONNECTED -> {
                    // The first CONNECTED only records the join. A later CONNECTED means the room
                    // came back, so the connected step and onReconnectSuccessSync run.
                    if (roomConnected) {
                        notifyConnected()
                        this@AssistanceV2.rtcCallback?.onReconnectSuccessSync()
                    } else {
                        roomConnected = true
                    }
                }
                // A failed room connection is reported to the app as the assistance being
                // destroyed.
                RoomConnectState.FAILED -> {
                    this@AssistanceV2.rtcCallback?.onAssistanceDestroyed()
                }
                RoomConnectState.DISCONNECTED -> {
                    this@AssistanceV2.rtcCallback?.onMediaDisconnected()
                }
                else -> {}
            }
        }

        // A transport-connected event reports a connection only if the holder is in the matching
        // state: the send side while ready, the receive side while sharing.
        override fun onMediaConnectStateChanged(newState: MediaConnectState?) {
            LogUtils.debug(TAG, "onMediaConnectStateChanged, newState: $newState")
            when (newState) {
                MediaConnectState.SEND_TRANSPORT_FAILED, MediaConnectState.RECEIVE_TRANSPORT_FAILED -> {
                    this@AssistanceV2.rtcCallback?.onRemoteDisconnected()
                }
                MediaConnectState.SEND_TRANSPORT_CONNECTED -> {
                    if (connectState.isReady) {
                        notifyConnected()
                    }
                }
                MediaConnectState.RECEIVE_TRANSPORT_CONNECTED -> {
                    if (connectState.isSharing) {
                        notifyConnected()
                    }
                }
                else -> {}
            }
        }

        override fun onError(errorInfo: ErrorInfo?) {
            LogUtils.error(TAG, "onError,errorInfo: ${errorInfo?.mErrCode}")
            // Only the code "69001" is retried: after TIME_RETRY (2000 ms) on the main dispatcher,
            // reEnterRoom rebuilds the engine and enters the room again. Any other code goes
            // straight to onError.
            if (errorInfo?.mErrCode == "69001") {
                retryJob = CoroutineScope(Dispatchers.Main).launch {
                    delay(TIME_RETRY)
                    reEnterRoom()
                }
            } else {
                this@AssistanceV2.rtcCallback?.onError()
            }
        }

        override fun onUserJoined(userInfo: UserInfo?) {
            LogUtils.info(TAG, "onUserJoined ${userInfo?.mAppUserId}")
            // Our own id is skipped, so peerId can only be set to the other participant.
            if (userInfo != null && UserIdUtil.getUserId2() != userInfo.mUserId) {
                setRemoteId(userInfo.mUserId)
            }
        }

        override fun onUserLeaved(userInfo: UserInfo?) {
            LogUtils.warn(TAG, "onUserLeaved, isConnected : ${connectState.isVisible}")
            // A user leaving counts as a remote disconnect only while the holder reports the share
            // as visible.
            if (connectState.isVisible) {
                this@AssistanceV2.rtcCallback?.onRemoteDisconnected()
            }
        }

        override fun onRemoteStreamOpened(userInfo: UserInfo, streamId: String, type: StreamInfo.StreamType?) {
            LogUtils.debug(TAG, "onRemoteStreamOpened, ${userInfo.mAppUserId}, streamId: $streamId, streamType: $type")
            when(type) {
                StreamInfo.StreamType.VIDEO -> {
                    // The stream id is what setRemoteVideoRenderer uses as the remote user key.
                    remoteUserId = streamId
                    assistanceRender?.let { addLocalRenderer(it) }
                }
                StreamInfo.StreamType.AUDIO -> {
                    // Reapplies the last mic choice once remote audio opens. A null value means it
                    // was never set, so nothing is applied.
                    micEnabled?.let {
                        setMicEnabled(it)
                    }
                }
                else -> {
                    LogUtils.warn(TAG, "onRemoteStreamOpened, not used type: $type")
                }
            }
        }
        override fun onRemoteStreamClosed(userId: String, streamId: String, type: StreamInfo.StreamType?) {
            LogUtils.warn(TAG, "onRemoteStreamClosed: $userId, streamId: $streamId")
        }

        override fun onRemoteData(info: String?) {
            this@AssistanceV2.rtcCallback?.onRemoteData(info)
        }

        override fun onRoleChangeSuccess() {

        }

        override fun onSystemShareScreenStopped() {
            this@AssistanceV2.rtcCallback?.onSystemShareScreenStopped()
        }

        override fun onPeerReady() {
            LogUtils.info(TAG, "onPeerReady")
            // The share state moves to CONNECTED before the app hears onPeerReady, so the app sees
            // the updated state.
            if (connectState.isSharing) {
                connectState.shareState = ShareState.CONNECTED
            }
            this@AssistanceV2.rtcCallback?.onPeerReady()
        }

        override fun onRequestChangeRole(request: String?) {
            if (request != null) {
                // The request is expected to be comma-separated, with the second field "1" meaning
                // master. For example, "a,1" gives true and "a,0" gives false; a request without a
                // comma is ignored.
                val vector: List<String> = request.split(",")
                if (vector.size >= 2) {
                    val requestMaster = "1" == vector[1]
                    this@AssistanceV2.rtcCallback?.onRequestChangeRole(requestMaster)
                }
            }
        }

        override fun onResponseChangeRole(allowed: Boolean) {
            this@AssistanceV2.rtcCallback?.onResponseChangeRole(allowed)
        }

        override fun onStatsReport(statsReport: MediaStatusReport) {
            // Entries reporting fps -1 are skipped: they are neither counted toward stats nor used
            // for stall detection.
            for (item in statsReport.pusherInfo) {
                if (item.fpsVideoSend != -1) {
                    reportPusherInfo(item)
                    handleFpsChange(item.fpsVideoSend)
                }
            }
            for (item in statsReport.playersInfo) {
                if (item.fpsReceive != -1) {
                    reportPlayerInfo(item)
                    handleFpsChange(item.fpsReceive)
                }
            }
        }

        override fun onSignatureError(message: String?) {
            this@AssistanceV2.rtcCallback?.onSignatureError(message)
        }

        override fun onPoorNetwork(message: String?) {
            // Each event is counted for the destroy-time statistic and also reported as
            // onWSFailed.
            poorNetworkCount++
            this@AssistanceV2.rtcCallback?.onWSFailed()
        }

        override fun onError(reason: AssistanceListener.ErrorReason?) {

        }

        override fun onAssistanceDestroyed() {

        }

        override fun onServerInfo(info: Assistance.ServerInfo?) {
        }

        override fun onRemoteConnected(value: Double) {
        }

        override fun onRemoteDisconnected() {
        }

        override fun onAudioPlaybackFreezeState(totalFreezeCount: Long, totalFreezeTime: Long, longestFreezeTime: Long, nearStallTotalFreezeTime: Long, nearStallLongestFreezeTime: Long) {
        }

        override fun onSetInjectorStrategyBySignaling(strategy: String?) {
        }

        override fun onStatsReady(reports: Array<out StatsReport>?) {
        }

        override fun onSystemAudioUnsupported(reason: Int) {
        }

        override fun onPrivacyWindowUnsupported() {
        }

        override fun onNativeCrash(message: String?, detail: String?) {
        }

        override fun onRoomTextMsgReceived(message: ChatMessage?) {
        }

        override fun onCapturerStoped() {
        }

        override fun onAudioRecordCreateFailed() {
        }

        override fun onRemoteMotionEvent(motionEvent: MotionEvent?) {
            // Null motion events are dropped.
            motionEvent?.let { this@AssistanceV2.rtcCallback?.onRemoteMotionEvent(it) }
        }
    }

    init {
        // The self identity uses the same id that onUserJoined compares against, with an empty
        // name.
        val mUserInfo = UserInfo().apply {
            mUserId = UserIdUtil.getUserId2()
            mUserName = ""
        }
        params.setMaster(isMaster)
            .setAudioDtxForOpusEnabled(false)
            .setAudioOutNsEnabled(true)
            .setAudioRedForOpusEnabled(true)
            .setScreenVideoQuality(OrtcParams.ScreenVideoQuality.MEDIUM)
            .setSelfUserInfo(mUserInfo)
            // The mic opens as the room connects, so the receiver's send transport and the inviter's
            // receive transport connect before the share starts; media connected turns it off again
            // (ORTCManagerImpl's setShareScreenMicEnabled(false)) until the app sets it.
            .setEnableMicFlag(true)
            .setServerHostName(AuthUtils.getHostName())
        this.rtcCallback = rtcCallback
        // ContextUtils is initialized before createEngine receives the application context.
        ContextUtils.initialize(BaseApplication.getInstance())
        engine = Assistance.createEngine(BaseApplication.getInstance(), params, listener, null)
    }

    /**
     * Collects device and session details for resumeAssistance's devInfo report. A failure is
     * logged and the partly filled object is returned. A null peerId leaves peerId and uid out,
     * because JSONObject.put with a null value removes the key.
     */
    private fun getStatInfo(): JSONObject {
        LogUtils.verbose(TAG, "getStatInfo() start")
        val jsonObject = JSONObject()
        try {
            val context = BaseApplication.getInstance()
            jsonObject.put("devType", RomVersionUtil.getDeviceName(context))
            jsonObject.put("netType", NetWorkMonitor.getInstance().getNetworkTypeName(context))
            jsonObject.put("osVersion", Build.VERSION.RELEASE)
            jsonObject.put("sdkVersion", engine.getSdkVersionCode().toString())
            jsonObject.put("roomId", roomId)
            jsonObject.put("peerId", peerId)
            jsonObject.put("displayName", "")
            jsonObject.put("platformType", "in_android")
            jsonObject.put("osType", "Android")
            jsonObject.put("appVersion", SystemInfoUtil.getPackageVersionName(context, context.packageName))
            jsonObject.put("browserVersion", "")
            jsonObject.put("devId", UserIdUtil.getUserId2())
            jsonObject.put("uid", peerId)
            LogUtils.verbose(TAG, "getStatInfo() jsonObject=$jsonObject")
        } catch (e: Throwable) {
            LogUtils.error(TAG, "getStatInfo() fail $e")
        }
        return jsonObject
    }

    /**
     * Accepts a start, and records the time, only if more than 3000 ms have passed. For example,
     * after an accepted start at 10000, a call at 12000 returns false and keeps the timestamp,
     * while a call at 13001 returns true.
     */
    private fun isShareIntervalElapsed(): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastShareStartTime > 3000) {
            lastShareStartTime = now
            return true
        }
        return false
    }

    /**
     * The new engine is built from the same params. Settings made through setters are lost, so
     * scale, systemAudioUid and the video renderer are applied again here.
     */
    private fun reInitEngine() {
        engine.destroy()
        engine = Assistance.createEngine(BaseApplication.getInstance(), params, listener, null)
        engine.setScaleEnable(true)
        engine.setSystemAudioUid(systemAudioUid)
        initRender?.let { render -> renderEvents?.let { engine.initVideoRender(render, it) } }
        LogUtils.debug(TAG, "reInitEngine done")
    }

    /**
     * The counter rises on every valid sample. Samples 1 to 6 are skipped as warm-up, samples 7 to
     * 30 (24 samples) are accumulated with a weight of 1, and the totals are uploaded on the 30th.
     * Later samples change nothing until resetStats.
     */
    fun reportPlayerInfo(playerInfo: PlayerInfo) {
        playerReportCount++
        if (playerReportCount in 7..30) {
            val playerData = PlayerStats(playerInfo.fpsReceive,
                playerInfo.videoH,
                playerInfo.videoW,
                playerInfo.videoCatonCount,
                playerInfo.videoCatonDuration,
                playerInfo.videoPacketsReceived,
                playerInfo.videoPacketLost,
                playerInfo.jitter,
                playerInfo.jitterDelay,
                1)
            playerStats.accumulate(playerData)
            if (playerReportCount == 30) {
                LogUtils.debug(TAG, "reportPlayerInfo, playerData: $playerStats")
                StatisticsManager.statisticsMediaV2PlayerData(playerStats)
            }
        }
    }

    /**
     * Follows the same 7 to 30 window as reportPlayerInfo, applied to sender samples.
     */
    fun reportPusherInfo(pusherInfo: PusherInfo) {
        pusherReportCount++
        if (pusherReportCount in 7..30) {
            val pusherData = PusherStats(pusherInfo.fpsVideoSend,
                pusherInfo.videoH,
                pusherInfo.videoW,
                pusherInfo.bandwidthRate,
                pusherInfo.bandWidthKbps,
                pusherInfo.packetSendDelay,
                pusherInfo.packetsSent,
                1)
            pusherStats.accumulate(pusherData)
            if (pusherReportCount == 30) {
                LogUtils.debug(TAG, "reportPlayerInfo, pusherData: $pusherStats")
                StatisticsManager.statisticsMediaV2PusherData(pusherStats)
            }
        }
    }

    /**
     * Uploads any totals whose counter is within 7 to 30, then zeroes the counters and starts new
     * totals. Called from destroy and changeRole, so each role period gets its own window.
     */
    private fun resetStats() {
        if (pusherReportCount in 7..30) {
            StatisticsManager.statisticsMediaV2PusherData(pusherStats)
        }
        if (playerReportCount in 7..30) {
            StatisticsManager.statisticsMediaV2PlayerData(playerStats)
        }
        pusherReportCount = 0
        playerReportCount = 0
        pusherStats = PusherStats()
        playerStats = PlayerStats()
    }


    /**
     * Completes a notify that notifyReadyToPeer deferred because the peer id was still missing.
     */
    fun setRemoteId(remoteId: String) {
        LogUtils.info(TAG, "setRemoteId id:${remoteId.isNotBlank()} notify:$notifyPending")
        peerId = remoteId
        if (notifyPending) {
            notifyReadyToPeer()
        }
    }

    /**
     * Both pusher and player samples feed this one state. One zero-fps sample is ignored. The
     * second consecutive zero marks a stall and calls onMediaDisconnected once. The next nonzero
     * sample clears the stall and calls onReconnectSuccessSync.
     */
    private fun handleFpsChange(fps: Int) {
        // Example: fps samples 0, 0, 0, 5 give onMediaDisconnected at the second 0, nothing at the
        // third, and onReconnectSuccessSync at 5.
        if (fps == 0) {
            if (!stalled && lastFpsZero) {
                rtcCallback?.onMediaDisconnected()
                stalled = true
            }
            lastFpsZero = true
        } else {
            if (stalled) {
                rtcCallback?.onReconnectSuccessSync()
                stalled = false
            }
            lastFpsZero = false
        }
    }

    private fun notifyConnected() {
        rtcCallback?.onMediaConnected(2)
    }

    /**
     * Sends only if peerId is non-blank and nothing has been sent since joinRoom. Otherwise it
     * marks a pending notify, so a later setRemoteId retries. Once peerNotified is true, further
     * calls send nothing.
     */
    override fun notifyReadyToPeer() {
        val id = peerId
        val hasId = !id.isNullOrBlank()
        LogUtils.info(TAG, "notifyReadyToPeer() id:$hasId once:$peerNotified")
        if (hasId && !peerNotified) {
            LogUtils.info(TAG, "really notify to peer")
            peerNotified = true
            engine.notifyPeerReady(peerId)
        } else {
            notifyPending = true
        }
    }

    /**
     * The retry job is cancelled first, so a delayed reEnterRoom cannot rebuild the engine
     * afterwards. Statistics are flushed before the counters are cleared. micEnabled becomes
     * false, so a remote audio stream opening later applies mic off. The engine is released last.
     */
    override fun destroy() {
        LogUtils.debug(TAG, "destroy")
        retryJob?.cancel()
        resetStats()
        StatisticsManager.statisticsMediaV2PoorNetWork(poorNetworkCount)
        poorNetworkCount = 0
        peerId = null
        remoteUserId = ""
        roomId = ""
        initRender = null
        renderEvents = null
        roomConnected = false
        micEnabled = false
        stalled = false
        lastFpsZero = false
        engine.destroy()
    }

    override fun stopShareScreen() {
        val result: Boolean = engine.stopShareScreen()
        LogUtils.info(TAG, "stopShareScreen()=$result")
        engine.stopShareSystemAudio()
    }

    /**
     * Throttled by isShareIntervalElapsed; system audio sharing then starts with the cached uid.
     */
    override fun startShareScreen(intent: Intent?) {
        if (!isShareIntervalElapsed()) {
            LogUtils.warn(TAG, "startShareScreen, invalid")
            return
        }
        val result: Boolean = engine.startShareScreen(intent)
        LogUtils.info(TAG, "startShareScreen()=$result")
        engine.startShareSystemAudio(intent, systemAudioUid)

    }

    /**
     * Attaches the renderer at once if the remote video stream is known. Otherwise
     * onRemoteStreamOpened attaches it when the stream arrives.
     */
    override fun addLocalRenderer(render: VideoSink) {
        LogUtils.debug(TAG, "setAssistanceRender")
        assistanceRender = render
        if (remoteUserId.isNotBlank()) {
            engine.setRemoteVideoRenderer(remoteUserId, render)
        }
    }

    /**
     * Cached so that onRemoteStreamOpened can reapply it to remote audio.
     */
    override fun setMicEnabled(enabled: Boolean) {
        LogUtils.debug(TAG, "setMicEnabled enabled: $enabled")
        micEnabled = enabled
        engine.setMicEnable(enabled)
    }

    /**
     * The notify flags are cleared so the new room gets exactly one ready notify. roomId is stored
     * for retries and stats.
     */
    override fun joinRoom(roomId: String, userId: String, intent: Intent?) {
        notifyPending = false
        peerNotified = false
        engine.enterRoom(AuthUtils.getAuthInfo(), roomId)
        this.roomId = roomId
    }

    override fun requestChangeRole(isMaster: Boolean) {
        LogUtils.debug(TAG, "requestChangeRole: isMaster: $isMaster")
        engine.requestChangeRole(peerId, UserIdUtil.getUserId2(), isMaster)
    }

    override fun responseChangeRole(allowToMaster: Boolean) {
        LogUtils.debug(TAG, "responseChangeRole allow: $allowToMaster")
        engine.responseChangeRole(peerId, allowToMaster)
    }

    /**
     * Rebuilds the engine and enters the saved roomId with fresh auth info, up to five times.
     */
    override fun reEnterRoom(token: String) {
        LogUtils.debug(TAG, "reEnterRoom, reConnectTimes: $reConnectTimes")
        if (reConnectTimes > 4) {
            rtcCallback?.onRemoteDisconnected()
        } else {
            reConnectTimes++
            reInitEngine()
            engine.enterRoom(AuthUtils.getAuthInfo(), roomId)
        }
    }

    @RequiresApi(Build.VERSION_CODES.S)
    override fun setDisplayId(id: Int) {
        LogUtils.debug(TAG, "setDisplayId id: $id")
        engine.setDisplayId(id)
    }

    /**
     * Cached for startShareScreen and reInitEngine as well as applied now.
     */
    override fun setSystemAudioUid(uid: Int) {
        systemAudioUid = uid
        engine.setSystemAudioUid(uid)
    }

    override fun setAudioInputMode(inputMode: Int) {
        LogUtils.debug(TAG, "setAudioInputMode inputMode: $inputMode")
        engine.setAudioInputMode(inputMode)
    }

    /**
     * The renderer and its events are cached so that reInitEngine can attach them to a new engine.
     */
    override fun initAssistanceRender(assistanceRender: VideoSink, renderEvent: RendererCommon.RendererEvents) {
        LogUtils.debug(TAG, "initAssistanceRender")
        engine.initVideoRender(assistanceRender, renderEvent)
        initRender = assistanceRender
        renderEvents = renderEvent
    }

    /**
     * Becoming master stops local screen and audio sharing. Otherwise sharing starts after
     * TIME_EXCUTE_SHARE (500 ms) if an intent was given, still subject to the 3000 ms throttle.
     * resetStats runs at once, before the delayed start, and engine exceptions are logged rather
     * than thrown.
     */
    override fun changeRole(isMaster: Boolean, intent: Intent?) {
        LogUtils.debug(TAG, "changeRole isMaster: $isMaster")
        try {
            if (isMaster) {
                engine.stopShareScreen()
                engine.stopShareSystemAudio()
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    delay(TIME_EXCUTE_SHARE)
                    intent?.let { startShareScreen(it) }
                }
            }
            resetStats()
        } catch (e: Exception) {
            LogUtils.error(TAG, "changeRole, exception: ${e.message}")
        }
    }

    override fun setVideoEnabled(enable: Boolean) {
        engine.setVideoEnabled(enable)
    }

    override fun setOrientation(rotation: Int) {
        engine.setScreenRotation(rotation)
    }

    override fun setTouchEventEnabled(enable: Boolean) {
        engine.setTouchEventEnabled(enable)
    }

    override fun sendData(data: String) {
        // Sent to the current peerId, which is null before a peer is known.
        engine.sendData(peerId, data)
    }

    override fun openShareScreen(mediaProjectionPermissionIntent: Intent) {
        //do nothing
    }

    override fun setTouchRotation(rotation: Int) {
        engine.setTouchRotation(rotation)
    }

    override fun setPrivacyWindow(async: Boolean, privacyList: List<String>, frameRect: Bundle?) {
        engine.setPrivacyWindow(async, privacyList, frameRect)
    }

    override fun onTouch(view: View, event: MotionEvent) {
        engine.onTouch(view, event)
    }

    /**
     * Events received while paused are not queued; they are lost.
     */
    override fun pauseAssistance() {
        rtcCallback = null
    }

    override fun resumeAssistance() {
        // The callback is restored before the devInfo report is sent, so events that follow reach
        // the app again.
        rtcCallback = initialRtcCallback
        engine.sendAppStatReport("devInfo", getStatInfo())
    }

    companion object {
        private const val TAG = "AssistanceV2"
        private const val TIME_RETRY = 2000L
        private const val TIME_EXCUTE_SHARE = 500L
    }
}
