/*
 * Runs one screen-sharing media session on top of two engines, chosen by a media version number.
 * Version 1 builds its engine in startEngine once a token exists. Version 2 builds its engine at
 * once. Version 0 builds both and lets onMediaConnected fix the version. Public calls go to
 * whichever engine usedAssistance resolves, falling back to defaultAssistance. Engine events
 * arrive through rtcCallback, which updates the ready and connected flags and passes results to
 * assistListener, mostly on the main dispatcher. The expected order is setMediaVersion,
 * createEngine, enterRoom, then readiness notifications, and disconnect resets everything,
 * including the version back to 0.
 */
package com.oplus.sharescreen.data.ortc

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import androidx.annotation.MainThread
import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import app.connect.ConnectCallback
import app.connect.ShareSessionListener
import app.identity.DeviceInfoProvider
import app.netresult.NetResultController
import app.network.RequestApi
import callback.RequestResult
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.extensions.anonymize
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.SamplingGate
import com.coloros.sharescreen.common.utils.UserIdUtil
import com.oplus.ortc.RendererCommon
import com.oplus.ortc.assistance.ui.AssistanceTextureViewRender
import com.oplus.ortc.ext.audiomanager.OrtcAudioManager
import com.oplus.sharescreen.data.ortc.assistance.AssistanceController
import com.oplus.sharescreen.data.ortc.assistance.AssistanceV1
import com.oplus.sharescreen.data.ortc.assistance.AssistanceV2
import com.oplus.sharescreen.data.ortc.assistance.IAssistance
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.request.OrtcToken
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.connect.NoticeReason
import connect.SwitchCallback
import connectstate.ConnectStateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import share.ShareStateHolder

/**
 * Session state lives in plain fields that engine callbacks and coroutines on the Default, IO and
 * Main dispatchers all read and write.
 */
class ORTCManagerImpl : ORTCManager() {


    /**
     * Injected through Koin on first access, and passed into every AssistanceV1 and AssistanceV2
     * this class builds.
     */
    private val rtcEngine: ShareStateHolder by inject()
    /**
     * Supplies the serial-number fetch and the device name that requestOrtcToken sends as vaId.
     */
    private val roomRepository: DeviceInfoProvider by inject()
    /**
     * Issues the token request, and disconnect cancels any request still pending.
     */
    private val tokenRepository: RequestApi by inject()
    /**
     * Returned by usedAssistance when no engine matches the current version, so forwarding calls
     * still have a target before createEngine or after disconnect.
     */
    private val defaultAssistance: IAssistance = DefaultAssistance()
    /**
     * Only interpolated into the onTouch log message.
     */
    private val touchLogger = SamplingGate()
    /**
     * Runs token requests off the main thread, and SupervisorJob keeps one failed request from
     * cancelling the scope for later ones.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Cache of the engine usedAssistance picked. Once set it wins over mediaVersion until
     * disconnect clears it.
     */
    private var usedAssistance: IAssistance? = null

    /**
     * Version 1 engine, built in startEngine on Main once a token is available. Non-null here
     * makes createEngine report onAlreadyCreated.
     */
    private var assistanceV1: IAssistance? = null
    /**
     * Version 2 engine, built synchronously in createEngine for versions 2 and 0.
     */
    private var assistanceV2: IAssistance? = null

    /**
     * True on the sharing side (createEngine's isSharer). It decides which side reports connect
     * success in notifyReadyToPeer, onPeerReady and onMediaConnected, and it makes
     * readyToShareScreen return early.
     */
    private var isMaster: Boolean = false
    /**
     * 0 means no version is set yet, and then both engines may exist. 1 selects assistanceV1 and 2
     * selects assistanceV2. createEngine logs any other value as wrong.
     */
    private var mediaVersion = 0
    /**
     * Last token handed to AssistanceV1 and passed to reEnterRoom after signalling failures.
     * startEngine and signErrorForTokenSuccess replace it.
     */
    private var token = ""
    /**
     * Counts "Auth Failed" token retries. createEngine resets it, and after 100 retries the session
     * hangs up.
     */
    private var signErrorCount = 0
    /**
     * Kept from enterRoom so onWSFailed and signErrorForTokenSuccess can join the same room again.
     */
    private var roomId = ""

    /**
     * Screen-capture result from handleResult or enterRoom, reused for rejoining, changeRole and
     * the readyToShareScreen calls made from engine events.
     */
    private var mediaProjectionIntent: Intent? = null

    /**
     * Receives onReady or onTokenError for the pending createEngine. Only removeSwitchCallback
     * with the same instance clears it.
     */
    private var startCallback: SwitchCallback? = null

    /**
     * Set once connect success has been reported, and this is what isConnected() returns. It lets
     * onConnectSuccessSync report only once, and it makes failure paths choose reEnterRoom over
     * joinRoom.
     */
    private var hasValidMediaChannel = false

    /**
     * Set by onMediaConnected and cleared by onMediaDisconnected. Screen sharing starts only when
     * this and isPeerReady are both true.
     */
    private var isConnected: Boolean = false

    /**
     * Handshake flags. This side's flag is set in notifyReadyToPeer, or in onMediaConnected for
     * version 1, and the peer's flag comes from onPeerReady. enterRoom and disconnect clear both.
     */
    private var isThisSideReady: Boolean = false
    private var isPeerReady: Boolean = false

    /**
     * Keeps initShareScreen to one call per room.
     */
    private var hasInitShareScreen = false

    /**
     * Last preview frame copied by savePreviewVideoFrame and redrawn when a new local render is
     * attached. disconnect recycles it.
     */
    private var lastFrame: Bitmap? = null

    /**
     * Current local render. setLocalView ignores the same instance a second time.
     */
    private var assistanceRender: AssistanceTextureViewRender? = null

    /**
     * Created on the first connect success and set back to null by stopAudioManager.
     */
    private var audioManager: OrtcAudioManager? = null

    /**
     * External listener for session events. hangUp and connectCallback.onError clear it after
     * notifying it.
     */
    var assistListener: ConnectCallback? = null
        private set

    companion object {
        private const val TAG = "ORTCManagerImpl"

        /**
         * Window and package names that setHideBanner sends to setPrivacyWindow as one fixed list.
         */
        private const val FUN_FOCUS = "Simple Banner Window"
        private const val NOTIFICATION_SHADE = "NotificationShade"
        private const val NOTIFICATION_HEADS_UP = "NotificationHeadsUp"
        private const val STATUS_BAR = "StatusBar"
        private const val CALL_MODULE = "com.android.incallui"
    }

    /**
     * Goes to the engine usedAssistance resolves, which is defaultAssistance until a version is
     * chosen.
     */
    override fun onTouch(view: View, event: MotionEvent) {
        LogUtils.info(TAG, "operate_on_log [master] OnTouch call sdk $touchLogger")
        usedAssistance().onTouch(view, event)
    }

    /**
     * Copies the TextureView contents into lastFrame so the frame can be redrawn onto a later
     * render. It does nothing once both engines have been cleared.
     */
    @MainThread
    override fun savePreviewVideoFrame(textureView: android.view.TextureView?) {
        if (assistanceV1 == null && assistanceV2 == null) {
            LogUtils.warn(TAG, "assistance is recycle. bitmap:${lastFrame != null}")
            return
        }
        // TextureView.getBitmap returns null when the surface is not available, and the previous
        // frame is then kept.
        textureView?.bitmap?.let {
            lastFrame = it
        }
    }

    /**
     * Only AssistanceTextureViewRender instances are used, and other TextureViews are ignored.
     */
    override fun setLocalView(render: android.view.TextureView) {
        if (render is AssistanceTextureViewRender) {
            if (assistanceRender == render) {
                LogUtils.warn(TAG, "same render. ignore!")
                return
            }
            assistanceRender = render
            usedAssistance().addLocalRenderer(render)
            // Redraws lastFrame onto the new render. The draw itself runs on Main inside
            // restorePreviewVideoFrame.
            CoroutineScope(Dispatchers.IO).launch { restorePreviewVideoFrame(render) }
        }
    }

    /**
     * Sends the fixed module list with isSharePartOfApp as the enable flag and null as the third
     * argument.
     */
    override fun setHideBanner(isSharePartOfApp: Boolean, list: List<String>) {
        LogUtils.debug(
            TAG,
            "setHideBanner() enable=$isSharePartOfApp"
        )
        val moduleList = arrayListOf<String>().apply {
            add(FUN_FOCUS)
            add(NOTIFICATION_SHADE)
            add(CALL_MODULE)
            add(NOTIFICATION_HEADS_UP)
            add(STATUS_BAR)
        }
        usedAssistance().setPrivacyWindow(
            isSharePartOfApp,
            moduleList,
            null
        )
    }

    /**
     * Sets the mic flag, then an audio input mode. The master side uses mode 0, and the other side
     * uses 2 when enabled and 1 when disabled. Example: a viewer calling with enable=false gets
     * setMicEnabled(false) and then mode 1. onMediaConnected calls this with false on first
     * connect.
     */
    override fun setShareScreenMicEnabled(enable: Boolean) {
        LogUtils.debug(
            TAG,
            "setShareScreenMicEnabled() isMasterSide=" + RequestRecordInfo.masterSide + ", enable=" + enable
        )
        usedAssistance().setMicEnabled(enable)
        if (RequestRecordInfo.masterSide) {
            usedAssistance().setAudioInputMode(0)
            LogUtils.verbose(TAG, "setShareScreenMicEnabled() micGain=1")
        } else if (enable) {
            usedAssistance().setAudioInputMode(2)
        } else {
            usedAssistance().setAudioInputMode(1)
        }
    }

    @VisibleForTesting
    fun startAudioManager() {
        // Repeated calls do nothing. stopAudioManager() clears the field, so a later call creates a
        // fresh manager.
        if (audioManager != null) {
            return
        }
        // Built from the BaseApplication instance, so it does not depend on any screen's lifetime.
        audioManager = OrtcAudioManager.create(BaseApplication.getInstance())
        LogUtils.debug(TAG, "Starting the audio manager...")
        audioManager?.start { audioDevice, availableAudioDevices ->
            LogUtils.debug(TAG, "onAudioDeviceChanged: $audioDevice, $availableAudioDevices")
        }
    }

    override fun setVideoEnabled(enable: Boolean) {
        LogUtils.debug(TAG, "setVideoEnable :$enable")
        usedAssistance().setVideoEnabled(enable)
    }

    override fun setScreenRotation(rotation: Int) {
        LogUtils.debug(TAG, "setScreenRotation :$rotation")
        // The argument counts quarter turns and is converted to degrees: 1 becomes 90 and 3
        // becomes 270.
        usedAssistance().setOrientation(rotation * 90)
    }

    override fun setTouchRotation(rotation: Int) {
        LogUtils.debug(TAG, "setTouchRotation :$rotation")
        // Same quarter-turn to degree conversion, applied to touch mapping.
        usedAssistance().setTouchRotation(rotation * 90)
    }

    /**
     * Only stores the intent. changeRole and the readyToShareScreen calls made from engine events
     * use it later.
     */
    override fun handleResult(resultData: Intent?) {
        this.mediaProjectionIntent = resultData
    }

    @RequiresApi(Build.VERSION_CODES.S)
    override fun setDisplayId(displayId: Int) {
        usedAssistance().setDisplayId(displayId)
    }

    override fun getDisplayId(): Int {
        return mediaVersion
    }

    override fun getScreenCapturerName(): String {
        // Version 2 gets its own capturer name, and versions 0 and 1 share the other.
        return if (mediaVersion == 2) "WebRTC_ScreenCapture" else "Assistance_ScreenCapture"
    }

    override fun sendMessage(data: String) {
        usedAssistance().sendData(data)
    }

    override fun responseChangeRole(enable: Boolean) {
        usedAssistance().responseChangeRole(enable)
    }

    override fun requestChangeRole(value: Boolean) {
        usedAssistance().requestChangeRole(value)
    }

    override fun setTouchEventEnabled(enable: Boolean) {
        usedAssistance().setTouchEventEnabled(enable)
    }

    /**
     * While either engine exists, this only reports onAlreadyCreated and changes no state, so
     * disconnect must run before engines can be rebuilt. Otherwise it stores the callback, resets
     * the sign-error count and picks the build path from mediaVersion.
     */
    override fun createEngine(isSharer: Boolean, callback: SwitchCallback) {
        if (assistanceV1 != null || assistanceV2 != null) {
            callback.onAlreadyCreated()
            return
        }
        // Tells the listener a connection attempt is in progress before any engine exists.
        assistListener?.onWaiting()
        LogUtils.debug(TAG, "createEngine() isMaster=$isSharer, $mediaVersion")
        this.startCallback = callback
        // Global flag read by setShareScreenMicEnabled.
        RequestRecordInfo.masterSide = isSharer
        signErrorCount = 0
        this.isMaster = isSharer
        when (mediaVersion) {
            1 -> {
                // When ConnectStateManager reports connected, no token is requested. The encrypted
                // user id serves as the token, and startEngine builds V1 on Main.
                if (ConnectStateManager.isConnected()) {
                    doSuccess(OrtcToken(UserIdUtil.buildEncryptedUserId(UserIdUtil.getUserId2())))
                } else {
                    // Otherwise a token is fetched, and the engine is built in doSuccess or
                    // onTokenError is sent from doFailed.
                    createEngine(false)
                }
            }
            2 -> {
                assistanceV2 = AssistanceV2(rtcCallback, isSharer, rtcEngine)
                // Version 2 needs no token, so the caller is told it is ready at once.
                callback.onReady()
            }
            0 -> {
                // Version 0 builds V2 now and builds V1 once the token arrives.
                // startCallback.onReady comes from doSuccess.
                assistanceV2 = AssistanceV2(rtcCallback, isSharer, rtcEngine)
                createEngine(false)
            }
            else -> {
                // No engine is built for any other version.
                LogUtils.error(TAG, "createEngine mediaSupportVersion is wrong: $mediaVersion")
            }
        }
    }

    /**
     * Does not reset the usedAssistance cache, so after an engine has been cached a new version
     * changes forwarding only after disconnect.
     */
    override fun setMediaVersion(version: Int) {
        LogUtils.verbose(TAG, "setMediaVersion $version")
        mediaVersion = version
    }

    /**
     * Resets the per-room handshake flags before joining. In version 0 both engines join the same
     * room, and onMediaConnected later adopts whichever version the engine reports. Otherwise the
     * selected engine joins, or, if none is built for the version, the session hangs up with
     * NET_ERROR.
     */
    override fun enterRoom(roomId: String, mediaProjectionIntent: Intent?) {
        LogUtils.debug(
            TAG,
            "enterRoom=${roomId.anonymize()}, $mediaVersion " +
                "mediaProjectionIntent=$mediaProjectionIntent"
        )
        setThisSideReady(false)
        setPeerReady(false)
        hasInitShareScreen = false
        isConnected = false
        this.roomId = roomId
        this.mediaProjectionIntent = mediaProjectionIntent

        val userId2 = UserIdUtil.getUserId2()
        LogUtils.sensitive(TAG, "enterRoom, userId=$userId2")
        if (mediaVersion == 0) {
            assistanceV1?.joinRoom(
                roomId,
                userId2,
                mediaProjectionIntent
            )
            assistanceV2?.joinRoom(
                roomId,
                userId2,
                mediaProjectionIntent
            )
            return
        }

        // The identity check against the fallback shows that no engine exists for mediaVersion.
        if (usedAssistance() == defaultAssistance) {
            LogUtils.error(TAG, "enterRoom() error, engine not initialize.")
            this.hangUp(HangupReason.NET_ERROR)
        } else {
            usedAssistance().joinRoom(roomId, userId2, mediaProjectionIntent)
        }
    }

    override fun readyToShareScreen(projectionIntent: Intent?) {
        LogUtils.verbose(
            TAG,
            "readyToShareScreen isMaster: " +
                "$isMaster, hasInitShareScreen: $hasInitShareScreen, isPeerReady: " +
                "$isPeerReady, isConnected: $isConnected projectionIntent: $projectionIntent"
        )
        if (isMaster) {
            return
        }
        if (projectionIntent == null) {
            LogUtils.warn(TAG, "readyToShareScreen projectionIntent null")
            return
        }
        // initShareScreen runs once per room, and only after the version is known. enterRoom
        // and disconnect reset the flag.
        if (!hasInitShareScreen && mediaVersion != 0) {
            usedAssistance().initShareScreen(projectionIntent)
            hasInitShareScreen = true
        }
        // Sharing starts only when the peer is ready and media is connected. Otherwise onPeerReady
        // or onMediaConnected calls this again later.
        if (isPeerReady && isConnected) {
            usedAssistance().startShareScreen(projectionIntent)
            // Goes through rtcCallback so this report follows the same report-once rule as engine
            // events.
            rtcCallback.onConnectSuccessSync()
        }
    }

    /**
     * Uses the same start condition as readyToShareScreen, but skips the master check and
     * initShareScreen.
     */
    override fun startToShareScreenSingleApp(projectionIntent: Intent?) {
        if (projectionIntent == null) {
            LogUtils.warn(TAG, "startToShareScreenSingleApp projectionIntent null")
            return
        }
        if (isPeerReady && isConnected) {
            usedAssistance().startShareScreen(projectionIntent)
            rtcCallback.onConnectSuccessSync()
        }
    }

    /**
     * Clears all session state so createEngine can build new engines. Because mediaVersion returns
     * to 0, setMediaVersion must run again before the next session if a fixed version is wanted.
     */
    override fun disconnect() {
        LogUtils.debug(TAG, "disconnect... valid:$hasValidMediaChannel")

        setThisSideReady(false)
        setPeerReady(false)
        hasInitShareScreen = false
        mediaProjectionIntent = null
        mediaVersion = 0
        setMediaConnected(false)
        setValidMediaChannel(false)

        assistanceRender?.release()
        assistanceRender = null
        // The bitmap is recycled and dropped so no frame from this session is redrawn in the next
        // one.
        lastFrame?.recycle()
        lastFrame = null
        assistanceV1?.destroy()
        assistanceV2?.destroy()
        // The cache is cleared along with the engines, or usedAssistance would keep returning a
        // destroyed engine.
        usedAssistance = null
        assistanceV1 = null
        assistanceV2 = null

        // Any pending token request is cancelled, and the audio manager is stopped.
        tokenRepository.cancel()
        stopAudioManager()
    }

    override fun openShareScreen(mediaProjectionPermissionIntent: Intent) {
        usedAssistance().openShareScreen(mediaProjectionPermissionIntent)
    }

    override fun setSystemAudioUid(audioRecordSessionId: Int) {
        usedAssistance().setSystemAudioUid(audioRecordSessionId)
    }

    override fun recordSystemAudio(mediaProjectionPermissionIntent: Intent) {
        usedAssistance().recordSystemAudio(mediaProjectionPermissionIntent)
    }

    override fun notifyReadyToPeer() {
        LogUtils.debug(
            TAG,
            "notifyReadyToPeer() isMaster=" + this.isMaster +
                ", isPeerReady=" + isPeerReady +
                ", isConnected: $isConnected"
        )

        setThisSideReady(true)
        // Only assistanceV2 is told directly. On the version 1 path, onMediaConnected marks this
        // side ready instead.
        assistanceV2?.notifyReadyToPeer()
        // Only the master reports success here. The other side completes in readyToShareScreen.
        if (isMaster && isPeerReady && isConnected) {
            rtcCallback.onConnectSuccessSync()
        }
    }

    override fun changeRole(isMaster: Boolean) {
        // Passes the stored projection intent, which may be null if none was ever given.
        usedAssistance().changeRole(isMaster, mediaProjectionIntent)
    }

    override fun stopShareScreen() {
        usedAssistance().stopShareScreen()
    }

    /**
     * Marks the channel invalid, posts onHangUp to Main and returns whether a listener existed at
     * call time. Unlike hangUp, it keeps the listener.
     */
    override fun canHangUp(reason: HangupReason): Boolean {
        hasValidMediaChannel = false
        LogUtils.debug(TAG, "assistListenerCallback = $assistListener")
        val hasCallback = assistListener != null
        CoroutineScope(Dispatchers.Main).launch {
            assistListener?.onHangUp(reason)
        }
        return hasCallback
    }

    override fun addListener(callback: ConnectCallback) {
        // Replaces any earlier listener, since only one is kept.
        assistListener = callback
    }

    override fun switchRoleWhenShareInApp() {
        assistListener?.onSwitchRoleWhenShareInApp()
    }

    override fun isConnected(): Boolean {
        // Reports whether connect success has been delivered, not the raw media-connected flag
        // that isConnectedState returns.
        return hasValidMediaChannel
    }

    override fun removeSwitchCallback(startCallback: SwitchCallback?) {
        // Clears the field only when the same instance is stored, so an older caller cannot remove
        // a newer callback.
        if (startCallback != null && this.startCallback == startCallback) {
            this.startCallback = null
        }
    }

    fun getMediaProjectionIntent(): Intent? {
        return mediaProjectionIntent
    }

    fun isMasterSide(): Boolean {
        return isMaster
    }

    fun getMediaVersion(): Int {
        return mediaVersion
    }

    /**
     * Plain setters and getters for the handshake flags, with no side effects.
     */
    fun setMediaConnected(isConnected: Boolean) {
        this.isConnected = isConnected
    }

    fun setValidMediaChannel(isValidChannel: Boolean) {
        this.hasValidMediaChannel = isValidChannel
    }

    fun setThisSideReady(isThisReady: Boolean) {
        this.isThisSideReady = isThisReady
    }

    fun setPeerReady(isPeerReady: Boolean) {
        this.isPeerReady = isPeerReady
    }

    fun isThisSideReadyState(): Boolean {
        return isThisSideReady
    }

    fun isPeerReadyState(): Boolean {
        return isPeerReady
    }

    fun isConnectedState(): Boolean {
        return isConnected
    }

    /**
     * Event sink shared by both engines. Most events run a handler object on Main that is built
     * with this manager and invoked once.
     */
    private val rtcCallback: ShareSessionListener = object : ShareSessionListener {
        override fun onCapturerStoped() {
            LogUtils.warn(TAG, "onCapturerStoped()")
        }

        override fun onMediaDisconnected() {
            LogUtils.warn(TAG, "onMediaDisConnected")
            // isConnected is cleared before the Main handler runs.
            setMediaConnected(false)
            CoroutineScope(Dispatchers.Main).launch {
                OnMediaDisConnected(this@ORTCManagerImpl)()
            }
        }

        override fun onWSRemoteLost() {
            LogUtils.warn(TAG, "onWSRemoteLost")
            CoroutineScope(Dispatchers.Main).launch {
                OnWSRemoteLost(this@ORTCManagerImpl)()
            }
        }

        override fun onRemoteDisconnected() {
            LogUtils.debug(TAG, "onRemoteDisconnected() $hasValidMediaChannel")
            // Only the valid-channel flag is cleared, and isConnected stays as it was.
            setValidMediaChannel(false)
            CoroutineScope(Dispatchers.Main).launch {
                OnRemoteDisConnected(this@ORTCManagerImpl)()
            }
        }

        override fun onPoorNetwork() {
            LogUtils.debug(TAG, "onPoorNetwork()")
            CoroutineScope(Dispatchers.Main).launch {
                OnPoorNetWork(this@ORTCManagerImpl)()
            }
        }

        override fun onWSFailed() {
            LogUtils.warn(TAG, "onWSFailed, need re-enter room isConnected $isConnected")
            // Three cases. With a valid channel, the engine re-enters with the stored token and
            // the handler runs. If media never connected, the room is joined again. If media is
            // connected but the channel is not valid, the session hangs up with NET_ERROR.
            if (hasValidMediaChannel) {
                usedAssistance().reEnterRoom(token)
                CoroutineScope(Dispatchers.Main).launch {
                    OnWSFailed(this@ORTCManagerImpl)()
                }
            } else if (!isConnected) {
                usedAssistance().joinRoom(
                    roomId,
                    UserIdUtil.getUserId2(),
                    mediaProjectionIntent
                )
            } else {
                this@ORTCManagerImpl.hangUp(HangupReason.NET_ERROR)
            }
        }

        override fun onRequestChangeRole(status: Boolean) {
            CoroutineScope(Dispatchers.Main).launch {
                OnRequestChangeRole(this@ORTCManagerImpl, status)()
            }
        }

        override fun onResponseChangeRole(status: Boolean) {
            CoroutineScope(Dispatchers.Main).launch {
                OnResponseChangeRole(this@ORTCManagerImpl, status)()
            }
        }

        override fun onAssistanceDestroyed() {
            LogUtils.verbose(TAG, "onAssistanceDestroyed()")
        }

        override fun onReconnectSuccessSync() {
            CoroutineScope(Dispatchers.Main).launch {
                OnReConnectSuccessSync(this@ORTCManagerImpl)()
            }
        }

        override fun onConnectSuccessSync() {
            LogUtils.debug(TAG, "onConnectSuccessSync")
            // onConnectSuccessSync reaches the listener only when the channel goes from invalid to
            // valid.
            if (!hasValidMediaChannel) {
                connectCallback.onConnectSuccessSync()
                if (mediaVersion == 2) {
                    assistanceV2?.resumeAssistance()
                }
            }
            setValidMediaChannel(true)
        }

        override fun onError() {
            // Marks the channel invalid and tells the listener a reconnect is under way. Nothing
            // here starts one.
            setValidMediaChannel(false)
            CoroutineScope(Dispatchers.Main).launch {
                assistListener?.onReconnecting()
            }
        }

        // The master reports success once its own side is ready and media is connected. The other
        // side tries to start sharing with the stored intent. onMediaConnected also calls this on
        // the version 1 path, right after setting both flags, so a version 1 master reports
        // success at once.
        override fun onPeerReady() {
            LogUtils.debug(
                TAG,
                "onPeerReady() isMaster=${isMaster} " +
                    "isThisSideReady=${isThisSideReady}, isConnected: $isConnected"
            )
            setPeerReady(true)
            if (isMaster) {
                if (isThisSideReady && isConnected) {
                    onConnectSuccessSync()
                }
            } else {
                readyToShareScreen(mediaProjectionIntent)
            }
        }

        override fun onSystemShareScreenStopped() {
            LogUtils.debug(TAG, "onSystemShareScreenStopped")
            // The channel is marked invalid before the Main handler runs.
            setValidMediaChannel(false)
            CoroutineScope(Dispatchers.Main).launch {
                OnSystemShareScreenStopped(this@ORTCManagerImpl)()
            }
        }

        override fun onMediaConnected(version: Int) {
            LogUtils.debug(
                TAG,
                "onMediaConnected, mediaVersion: ${version}, hasValidMediaChannel: " +
                    "$hasValidMediaChannel, isThisSideReady: $isThisSideReady, isPeerReady: $isPeerReady"
            )
            // On a channel that is already valid, only version 1 reports reconnect success to the
            // listener.
            if (hasValidMediaChannel) {
                if (version == 1) {
                    connectCallback.onReconnectSuccessSync()
                }
                return
            }
            // A repeated media connection while the channel is already valid is ignored above.
            setMediaConnected(true)
            // The reported version replaces 0, so the next usedAssistance call caches this engine.
            setMediaVersion(version)
            setShareScreenMicEnabled(false)
            // Version 2 pauses V1 and announces the data channel. The viewer then tries to start
            // sharing, and the master reports success if both sides are ready. Example: a viewer
            // whose peer is not ready yet only runs initShareScreen, and the later onPeerReady
            // starts sharing. Any other version pauses V2 and completes the handshake locally.
            if (mediaVersion == 2) {
                assistanceV1?.pauseAssistance()
                assistListener?.onDataChannelFounded()
                if (!isMaster) {
                    readyToShareScreen(mediaProjectionIntent)
                } else if (isThisSideReady && isPeerReady) {
                    onConnectSuccessSync()
                }
            } else {
                assistanceV2?.pauseAssistance()
                setThisSideReady(true)
                onPeerReady()
            }
        }

        override fun onMediaFailed() {
            LogUtils.warn(TAG, "onMediaFailed")
            setValidMediaChannel(false)
            CoroutineScope(Dispatchers.Main).launch {
                OnMediaFailed(this@ORTCManagerImpl)()
            }
        }

        override fun onRemoteData(remoteData: String?) {
            LogUtils.sensitive(TAG, "onRemoteData, data:$remoteData")
            // Null payloads are dropped.
            remoteData?.let {
                assistListener?.onReceiveString(it)
            }
        }

        override fun onSignatureError(error: String?) {
            LogUtils.warn(TAG, "onSignatureError, msg:$error")
            // Error strings other than the two listed are only logged.
            when (error) {
                "Room Full" ->
                    this@ORTCManagerImpl.hangUp(HangupReason.END_SHARING_NOT_CONNECTED)

                "Auth Failed" -> {
                    // Up to 100 token retries are allowed per session. createEngine resets the
                    // count.
                    if (getSignErrorCount() < 100) {
                        // Example: with the count at 99, this error raises it to 100 and refreshes
                        // the token, and the next Auth Failed hangs up with END_SHARING.
                        setSignErrorCount(getSignErrorCount() + 1)
                        refreshOrtcToken(
                            OnSignatureErrorSuccess(this@ORTCManagerImpl),
                            OnSignatureErrorFailed(this@ORTCManagerImpl)
                        )
                    } else {
                        this@ORTCManagerImpl.hangUp(HangupReason.END_SHARING)
                    }
                }
            }
        }

        override fun onRemoteMotionEvent(motionEvent: MotionEvent) {
            // Forwarded on the engine's calling thread, unlike most events, which are posted to
            // Main.
            assistListener?.onRemoteMotionEvent(motionEvent)
        }
    }

    fun getSignErrorCount(): Int {
        return signErrorCount
    }

    fun setSignErrorCount(signErrorCount: Int) {
        this.signErrorCount = signErrorCount
    }

    /**
     *
     * @param funSuccess function when success
     */
    @VisibleForTesting
    fun requestOrtcToken(funSuccess: (OrtcToken) -> Unit, funFail: (Int, String) -> Unit) {
        // Runs on coroutineScope: it fetches the serial number, then sends the device name as vaId
        // and the user id as webRtcUserId. Both callbacks run on this background thread, and
        // doSuccess and doFailed switch to Main themselves. On failure, the code and message also
        // go to NetResultController after the callback.
        coroutineScope.launch {
            roomRepository.fetchSerialNumber()
            val webRtcUserId = UserIdUtil.getUserId2()

            val params = HashMap<String, String>()
            params["vaId"] = roomRepository.getDeviceName()
            params["webRtcUserId"] = webRtcUserId
            val result = tokenRepository.getOrtcToken(params)
            if (result.isSuccess()) {
                // The cast relies on isSuccess meaning the Success subtype, and any other result
                // is cast to Fail.
                funSuccess((result as RequestResult.Success<OrtcToken>).data)
            } else {
                val fail = result as RequestResult.Fail
                funFail(fail.code, fail.message)
                NetResultController.dealFailCode(fail.code, fail.message)
            }
        }
    }

    fun refreshOrtcToken(funSuccess: (OrtcToken) -> Unit, funFail: (Int, String) -> Unit) {
        // The token service has one request, so a refresh fetches a new token the same way.
        requestOrtcToken(funSuccess, funFail)
    }

    /**
     * Replaces the V1 engine without touching the usedAssistance cache.
     */
    fun setAssistanceV1(assistance: IAssistance?) {
        this.assistanceV1 = assistance
    }

    /**
     * Accepts null, unlike addListener. hangUp and connectCallback.onError use it to drop the
     * listener.
     */
    fun assignAssistListener(callback: ConnectCallback?) {
        this.assistListener = callback
    }

    @VisibleForTesting
    fun signErrorForTokenSuccess(data: OrtcToken) {
        LogUtils.debug(TAG, "signErrorForTokenSuccess")
        // Same rule as createEngine: with ConnectStateManager enabled, the encrypted user id
        // replaces the fetched token.
        token = if (!ConnectStateManager.isConnected()) {
            data.token
        } else {
            UserIdUtil.buildEncryptedUserId(UserIdUtil.getUserId2())
        }
        // With a valid channel the engine re-enters with the new token, and otherwise it joins the
        // stored room again.
        CoroutineScope(Dispatchers.Main).launch {
            if (hasValidMediaChannel) {
                usedAssistance().reEnterRoom(token)
            } else {
                usedAssistance().joinRoom(
                    roomId,
                    UserIdUtil.getUserId2(),
                    mediaProjectionIntent
                )
            }
        }
    }

    @VisibleForTesting
    fun signErrorForTokenFailed(reqStatus: Int, errorMsg: String) {
        // A failed retry token is only logged, and no hang-up follows here.
        LogUtils.warn(TAG, "signErrorForTokenFailed = $reqStatus, $errorMsg")
    }

    @VisibleForTesting
    fun startEngine(data: OrtcToken) {
        // The token is stored even when the engine already exists, so a later reEnterRoom uses the
        // new value.
        token = data.token
        CoroutineScope(Dispatchers.Main).launch {
            // A token that arrives after V1 exists, such as a reconnect refresh, only updates the
            // token field.
            if (assistanceV1 != null) {
                LogUtils.warn(TAG, "request token success, but assistance is initialed")
                return@launch
            }
            assistanceV1 = AssistanceV1(
                rtcCallback,
                isMaster,
                token,
                rtcEngine
            )
            LogUtils.verbose(TAG, "assistanceV1 Initialized! callback=$startCallback")
            // startCallback gets onReady only when V1 is newly built. For version 0 this is the
            // only ready signal.
            startCallback?.onReady()
        }
    }

    /**
     * if token request failed
     */
    @VisibleForTesting
    fun onEngineCreateFailed(reqStatus: Int, errorMsg: String) {
        LogUtils.warn(TAG, "doFailed = $reqStatus, $errorMsg")
        CoroutineScope(Dispatchers.Main).launch {
            startCallback?.onTokenError()
        }
    }

    private fun usedAssistance(): IAssistance {
        // Resolution order: the cached engine, then the engine for mediaVersion 1 or 2 (which is
        // then cached), then defaultAssistance, which is not cached. Example: version 0 with both
        // engines built returns defaultAssistance and logs warnings, and after onMediaConnected(2)
        // the next call caches assistanceV2. Version 1 before V1 exists also falls back without
        // caching, so a later call picks up V1.
        return usedAssistance ?: let {
            when (mediaVersion) {
                1 -> {
                    assistanceV1
                }

                2 -> {
                    assistanceV2
                }

                else -> {
                    LogUtils.warn(
                        TAG,
                        "getUsedAssistance must be specific, but current media version is default"
                    )
                    null
                }
            }?.also { usedAssistance = it } ?: let {
                LogUtils.warn(TAG, "getUseAssistance use defaultIAssistance")
                defaultAssistance
            }
        }
    }

    /**
     * Passed to initAssistanceRender in bindRenderer, and it posts frame events to the listener on
     * Main.
     */
    private val renderEvents: RendererCommon.RendererEvents = object : RendererCommon.RendererEvents {

        override fun onFirstFrameRendered() {
            LogUtils.debug(TAG, "onFirstFrameRendered()")
            CoroutineScope(Dispatchers.Main).launch {
                assistListener?.onFirstFrameRendered()
            }
        }

        override fun onFrameResolutionChanged(
            videoWidth: Int,
            videoHeight: Int,
            rotation: Int
        ) {
            LogUtils.debug(
                TAG,
                "onFrameResolutionChanged() ($videoWidth, $videoHeight) $rotation"
            )
            CoroutineScope(Dispatchers.Main).launch {
                assistListener?.onFrameResolutionChanged(
                    videoWidth,
                    videoHeight,
                    rotation
                )
            }
        }
    }

    /**
     * Returns as soon as the launch is queued, and the draw happens later on Main. A missing or
     * recycled frame, or a view of another type, is skipped.
     */
    suspend fun restorePreviewVideoFrame(textureView: TextureView?) {
        CoroutineScope(Dispatchers.Main).launch {
            val bitmap = lastFrame
            if (bitmap != null && !bitmap.isRecycled && textureView is AssistanceTextureViewRender) {
                textureView.renderBitmap(bitmap)
            }
        }
    }

    override fun bindRenderer(assistanceRender: TextureView, tag: String) {
        LogUtils.debug(TAG, "initAssistanceRender, tag:$tag")
        try {
            if (assistanceRender is AssistanceTextureViewRender) {
                // setOpaque(false) tells the platform the view may be transparent. Exceptions from
                // the engine's init are logged and swallowed, so the caller gets no failure
                // signal.
                assistanceRender.setOpaque(false)
                usedAssistance().initAssistanceRender(
                    assistanceRender,
                    renderEvents
                )
            }
        } catch (exception: Exception) {
            LogUtils.warn(TAG, "initAssistanceRender exception : $exception")
        }
    }

    /**
     * Repeated calls only log, since a null field makes stop do nothing.
     */
    override fun stopAudioManager() {
        LogUtils.debug(TAG, "stopAudioManager()")
        audioManager?.stop()
        audioManager = null
    }


    /**
     * Scope that connectCallback, notice and hangUp use to reach the listener on Main.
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

    /**
     * Bridge from rtcCallback to the listener. Success starts the audio manager, and error stops
     * it and drops the listener.
     */
    private val connectCallback = object : ConnectCallback {
        override fun onConnectSuccessSync() {
            // Two separate launches, with the audio start queued on Main before the listener call.
            mainScope.launch {
                startAudioManagerOnConnectSuccess()
            }
            mainScope.launch {
                assistListener?.onConnectSuccessSync()
            }
        }

        override fun onError() {
            mainScope.launch {
                stopAudioManager()
                assistListener?.onError()
                assignAssistListener(null)
            }
        }

        override fun onReconnectSuccessSync() {
            mainScope.launch {
                assistListener?.onReconnectSuccessSync()
            }
        }
    }

    override fun createEngine(isReconnect: Boolean) {
        // Both paths fetch a token and continue in doSuccess / doFailed
        if (isReconnect) {
            refreshOrtcToken(::doSuccess, ::doFailed)
        } else {
            requestOrtcToken(::doSuccess, ::doFailed)
        }
    }

    /**
     * Method-reference targets for createEngine(isReconnect), so both token paths end in
     * startEngine or onEngineCreateFailed.
     */
    fun doSuccess(token: OrtcToken) {
        startEngine(token)
    }

    fun doFailed(code: Int, message: String) {
        onEngineCreateFailed(code, message)
    }

    override fun notice(noticeReason: NoticeReason) {
        // Posted to Main, and dropped if no listener is set when it runs.
        mainScope.launch {
            LogUtil.info(TAG, "notice(), noticeReason:$noticeReason")
            assistListener?.onNotice(noticeReason)
        }
    }

    override fun hangUp(reason: HangupReason) {
        // Stops audio, notifies the listener and then clears it, so events after a hang-up reach
        // no listener until addListener runs again. Engines are not destroyed here, since
        // disconnect does that.
        mainScope.launch {
            LogUtil.info(TAG, "hangUp, reason:$reason")
            stopAudioManager()
            assistListener?.onHangUp(reason)
            assignAssistListener(null)
        }
    }

    fun startAudioManagerOnConnectSuccess() {
        startAudioManager()
    }

    /**
     * Assistance controller that keeps every default implementation.
     */
    class DefaultAssistanceController : AssistanceController
}
