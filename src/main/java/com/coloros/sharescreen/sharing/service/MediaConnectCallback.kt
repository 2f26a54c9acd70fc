/*
 * Reacts to the media engine's connection events for one screen-share session and turns them into
 * toasts, notifications, result uploads, statistics and a scheduled stop of the hosting component.
 * The host calls start with a SelfStopListener, which registers this object with StateManager and
 * adds the fold listener. It then calls onStartCommand with the launch bundle, which checks the
 * share type, puts the state into WAITING and sets up the sender or receiver waiting flow. Engine
 * callbacks then arrive through ConnectCallback, and most ending paths finish in stopSelfSafely,
 * which asks the listener to stop; release undoes the registrations and global state. The fields
 * shareStarted, shareStartTime, projectionPermissionTime, selfAnswered and waitingExtraInfo carry
 * facts between these callbacks, while connectState is shared with the rest of the app.
 */
package com.coloros.sharescreen.sharing.service

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.SystemClock
import androidx.annotation.VisibleForTesting
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.extensions.startActivityFromControlCenter
import com.coloros.sharescreen.common.extensions.trimAll
import com.coloros.sharescreen.common.notification.NotificationManagerHelper
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.AudioStateUtil
import com.coloros.sharescreen.common.utils.ContactsUtil
import com.coloros.sharescreen.common.utils.EndShareDialogHelper
import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.PhoneNumberFormatter
import com.coloros.sharescreen.common.utils.RoleSwitchDialogUtil
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import com.coloros.sharescreen.common.utils.ShareInAppUtil
import com.coloros.sharescreen.common.utils.ToastUtils
import com.coloros.sharescreen.common.utils.ValueListener
import com.coloros.sharescreen.connecting.initiator.netrequest.InitiatorNetRequest
import com.coloros.sharescreen.connecting.receiver.netrequest.ReceiverNetRequest
import com.coloros.sharescreen.connecting.switch_.RoleSwitcher
import com.coloros.sharescreen.sharing.R
import com.coloros.sharescreen.sharing.view.ControlStateManager
import com.coloros.sharescreen.statemanager.StateManager
import com.coloros.sharescreen.statemanager.biz.state.CurrentState
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferUtils
import com.coloros.sharescreen.statemanager.datatransfer.VersionSupporter
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData
import com.oplus.sharescreen.domain.entities.request.PushApplyInfo
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.connect.InvitationResponseStatus
import com.oplus.sharescreen.domain.entities.state.connect.NoticeReason
import com.oplus.sharescreen.domain.entities.state.connect.TimeOutReason
import com.oplus.sharescreen.domain.entities.state.connect.WaitingExtraInfo
import com.oplus.sharescreen.domain.entities.state.connect.WhoAnswered
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import com.oplus.sharescreen.domain.entities.state.share.getSwitchRoleAfterType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import notification.InitiatorNotifications
import scenemode.SceneModeConfig
import microphone.MicrophoneStateManager
import app.power.PowerManagerHelper
import app.callback.ShareCallback
import app.connect.ConnectCallback
import app.connect.ShareController
import app.network.RequestApi
import share.ShareStateHolder
import share.ShareLaunchData
import sharescreen.texture.AutoSizeTextureHolder
import connecting.ConnectingFlags

/**
 * ORTC Connect Callback.
 */
class MediaConnectCallback(
        val connectState: ShareStateHolder,
        private val ortcInterface: ShareController,
        private val connectingInfo: ShareLaunchData,
        private val ringtoneManager: ShareCallback,
        private val initiatorNetRequest: InitiatorNetRequest,
        private val receiverNetRequest: ReceiverNetRequest,
        private val requestRepository: RequestApi,
) : ConnectCallback {
    /**
     * Set only by start and cleared by release; while it is null, stopSelfSafely and the
     * cancelStop call in onStartCommand do nothing.
     */
    private var stopListener: SelfStopListener? = null
    /**
     * Non-null only on fold devices after registerFoldListener; release and releaseListener remove
     * it from FoldStateUtil and clear it.
     */
    private var foldStateListener: ValueListener<Int>? = null
    /**
     * Sender types read this from the start bundle; receiver types set it later on the main thread
     * from RoleSwitcher. Every notification path here goes through let on it, so while it is null
     * those notifications are skipped.
     */
    var waitingExtraInfo: WaitingExtraInfo? = null
    /**
     * Set when this side answers; in onHangUp, a CANCEL on APPLY_SCREEN_RECEIVE shows the canceled
     * toast only while this is false. Reset by release.
     */
    private var selfAnswered = false
    /**
     * True from onConnectSuccessSync until handleMediaShareEnd, so the end result is uploaded at
     * most once per connected share; onDisconnected also reads it.
     */
    private var shareStarted = false
    /**
     * Uptime in ms at connect success; 0 means no share has connected, and
     * statisticsRecordShareTotalTime records nothing then.
     */
    private var shareStartTime: Long = 0L
    /**
     * Wall-clock ms when projection permission was confirmed (see onNotice); stopSelfSafely uses
     * it to hold back a stop that follows within one second.
     */
    private var projectionPermissionTime: Long = 0L
    /**
     * Wall-clock ms of the last throttled toast; starting at 0 lets the first one show at once.
     */
    private var lastToastTime: Long = 0L
    private val shareNotifier = SceneModeConfig(connectState)
    /**
     * SupervisorJob keeps one failed child from cancelling the others; work runs on
     * Dispatchers.Default, so UI calls inside it switch to Main explicitly.
     */
    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Applies a fold-state change to the stream: video is toggled through ortcInterface, and the
     * other side is sent the screen-locked flag. Example: fold state 0 gives isFolded false, so
     * video is disabled unless paused, and screen-locked true is sent.
     */
    private fun updateTransferState(isFolded: Boolean) {
        // While paused, the video setting is left as it is, but the screen-locked flag is still
        // sent. That flag is the inverse of isFolded.
        if (!connectState.isPaused) {
            ortcInterface.setVideoEnabled(isFolded)
        }
        DataTransferUtils.sendScreenLockedData(!isFolded)
    }

    /**
     * Only fold devices get a listener. State 0 always applies isFolded false; state 1 applies
     * true only while StateManager reports an active share; any other value is ignored.
     */
    fun registerFoldListener() {
        val listener = if (FoldStateUtil.isFoldDevice()) {
            object : ValueListener<Int> {
                override fun onChange(value: Int) {
                    LogUtil.warn(TAG, "foldState onChange $value")
                    if (value == 0) {
                        updateTransferState(false)
                    } else if (value == 1 && StateManager.getInstance().isShareActive()) {
                        updateTransferState(true)
                    }
                }
            }
        } else {
            null
        }
        foldStateListener = listener
        listener?.let { FoldStateUtil.addListener(it) }
    }

    /**
     * When the media share is end.
     */
    @VisibleForTesting
    fun handleMediaShareEnd() {
        LogUtil.debug(TAG, "handleWhenMediaShareEnd() $shareStarted, ${connectState.shareType}")
        // The flag is cleared before uploading, so a second call, such as release after a hangup,
        // uploads nothing. The upload goes to the initiator or receiver request depending on
        // isSharing.
        if (shareStarted) {
            shareStarted = false
            shareNotifier.notifyToSceneModeIfNeed(BaseApplication.getInstance())
            if (connectState.isSharing) {
                initiatorNetRequest.uploadResult(24)
            } else {
                receiverNetRequest.uploadResult(24)
            }
        }
        // Cleared on every call, whether or not a share had started.
        connectingInfo.intent = null
    }

    /**
     * Asks the listener to stop the host, delayed so that at least one second passes after
     * projection permission was confirmed. Example: permission at 10,000 ms and a call at 10,300
     * ms give an elapsed 300 and a delay of 700. At 11,200 ms or later, or while
     * projectionPermissionTime is still 0, the delay is 0; a negative elapsed time also gives 0.
     */
    @VisibleForTesting
    fun stopSelfSafely() {
        val projectionPermissionTimeParam = System.currentTimeMillis() - projectionPermissionTime
        var delayParam = 0L
        if (projectionPermissionTimeParam > 0L && projectionPermissionTimeParam < 1000L) {
            delayParam = 1000L - projectionPermissionTimeParam
        }
        LogUtil.debug(TAG, "stopSelfSafely $delayParam")
        stopListener?.scheduleStop(delayParam)
    }

    /**
     * Handle start command.
     *
     * @param bundle the intent bundle.
     * @return true if success, otherwise false.
     */
    fun onStartCommand(bundle: Bundle): Boolean {
        // An unknown type is rejected before anything else changes.
        if (connectState.shareType == ShareType.UNKNOWN) {
            LogUtil.warn(TAG, "start command, start type error!")
            return false
        }

        LogUtil.debug(TAG, "st:" + connectState.shareType)

        // A pending stop from stopSelfSafely is cancelled, so it cannot end the session being
        // started.
        stopListener?.cancelStop()

        if (RequestRecordInfo.sharing) {
            LogUtil.info(TAG, "start command, is isSharing!")
        }

        val stateManager = StateManager.getInstance()
        stateManager.initOrtcState()

        // These run before the type checks below, so the state is already WAITING and
        // acquirePartial(60000) has been called even when the method then returns false.
        setWaitingState()
        PowerManagerHelper.getInstance().acquirePartial(60000L)

        when (connectState.shareType) {
            ShareType.APPLY_SCREEN_SEND, ShareType.WATCH_SCREEN_SEND -> {
                // Sender side: the waiting info must be in the bundle, or the start fails.
                waitingExtraInfo = bundle.getParcelable<WaitingExtraInfo>("waiting_extra_info")
                if (waitingExtraInfo == null) {
                    LogUtil.warn(TAG, "waitingExtraInfo null, stop self.")
                    return false
                }
                ringtoneManager.onStateChanged(1)
                StateManager.getInstance().refreshPhoneState()

                // CONNECTING is used when the key is absent; valueOf throws
                // IllegalArgumentException for a string that names no InvitationResponseStatus
                // constant.
                val initialUiState = bundle.getString("invite_state", "CONNECTING")!!
                val invitationState = InvitationResponseStatus.valueOf(initialUiState)
                waitingExtraInfo?.let {
                    // The banner is posted from a fresh main-thread scope rather than
                    // coroutineScope, so it runs after this method returns, while the net request
                    // gets the same info synchronously.
                    CoroutineScope(Dispatchers.Main).launch {
                        LogUtil.debug(TAG, "send ongoing notify start")
                        NotificationManagerHelper.getInstance().notifyBanner(InitiatorNotifications.buildNotification(BaseApplication.getInstance(), invitationState, it, connectingInfo.isLaunched))
                        LogUtil.debug(TAG, "send ongoing notify end")
                    }
                    initiatorNetRequest.handleWaitingExtraInfo(it)
                }
            }
            ShareType.APPLY_SCREEN_RECEIVE, ShareType.WATCH_SCREEN_RECEIVE -> {
                // Receiver side: the push info is stored globally in RequestRecordInfo, and the
                // later reads in this branch depend on it.
                val pushApplyInfo: PushApplyInfo? = bundle.getParcelable<PushApplyInfo>("content_info")
                if (pushApplyInfo == null) {
                    LogUtil.warn(TAG, "start command, push info is null!")
                    return false
                }
                RequestRecordInfo.pushApplyInfo = pushApplyInfo
                ringtoneManager.onStateChanged(2)
                StateManager.getInstance().refreshPhoneState()

                // A second wake-lock call, acquire rather than acquirePartial with the same 60000,
                // made only on the receiver path.
                PowerManagerHelper.getInstance().acquire(60000L)

                val phoneNumber = RequestRecordInfo.pushApplyInfo.mobile.trimAll()
                // Result polling starts one second later on a separate background scope.
                CoroutineScope(Dispatchers.Default).launch {
                    delay(1000L)
                    receiverNetRequest.queryResult()
                }
                // When the caller number is not blank, the contact lookup fills the icon and the
                // connectingInfo fields; a blank number leaves the icon null. waitingExtraInfo for
                // the receiver is set only here, so callbacks that arrive before this coroutine
                // runs see it as null.
                CoroutineScope(Dispatchers.Main).launch {
                    LogUtil.debug(TAG, "receive ongoing notify start")
                    var icon: Bitmap? = null
                    if (phoneNumber.isNotBlank()) {
                        val contactInfo = ContactsUtil.getContactByNumber(BaseApplication.getInstance(), phoneNumber)
                        icon = ContactsUtil.getContactPhoto(BaseApplication.getInstance(), contactInfo?.photoUri)
                        val contactName: String = contactInfo?.contactName ?: ""
                        connectingInfo.packageName = contactName
                        connectingInfo.title = PhoneNumberFormatter.formatNumber(phoneNumber)
                    }
                    waitingExtraInfo = RoleSwitcher.getWaitingExtraInfo()
                    val connectingNotification = ConnectingFlags.createConnectingNotification(
                            BaseApplication.getInstance(), phoneNumber, RequestRecordInfo.pushApplyInfo.roomId,
                            RequestRecordInfo.pushApplyInfo.resolution, icon, false)
                    NotificationManagerHelper.getInstance().notifyBanner(connectingNotification)
                    LogUtil.debug(TAG, "receive ongoing notify end")
                }
                // Started synchronously, before either coroutine above has run.
                receiverNetRequest.startSelfNotResponseTimer()
            }
            else -> {
                // Any other type that is not UNKNOWN also ends the start with false.
                LogUtil.warn(TAG, "st error!")
                return false
            }
        }
        return true
    }

    /**
     * Must come before engine callbacks: it stores the listener used by stopSelfSafely, registers
     * this object as the StateManager callback and adds the fold listener. release and
     * releaseListener undo the registration.
     */
    fun start(listener: SelfStopListener) {
        stopListener = listener
        val stateManager = StateManager.getInstance()
        stateManager.setCallback(this)
        stateManager.setRotation()
        stateManager.resetShare()
        registerFoldListener()
    }

    /**
     * Any answer marks connectState ready. The other side answering stops the initiator timers.
     * This side answering stops the not-response timer, records selfAnswered for onHangUp and
     * uploads a receiver result.
     */
    override fun onAnswered(who: WhoAnswered) {
        LogUtil.info(TAG, "onAnswered, who:$who")
        connectState.setReady(true)
        when (who) {
            WhoAnswered.OTHER_SIDE -> {
                initiatorNetRequest.cancelTimers()
            }

            WhoAnswered.SELF -> {
                receiverNetRequest.cancelNotResponseTimer()
                selfAnswered = true
                receiverNetRequest.uploadResult(6)
            }

            else -> {}
        }
    }

    /**
     * Records the share total time with code 2, the same code onHangUp uses for NET_ERROR, then
     * shows a toast, closes dialogs and schedules the stop.
     */
    override fun onConnectInterrupt() {
        LogUtil.debug(TAG, "onConnectInterrupt")
        statisticsRecordShareTotalTime(2)
        ToastUtils.showShortToast(BaseApplication.getInstance(), R.string.connection_interrupt)
        ControlStateManager.dismissAllDialogs()
        stopSelfSafely()
    }

    /**
     * Marks the share as started and stops all waiting timers synchronously. The rest runs on
     * coroutineScope: a status banner per share type, the screen-locked and screen data, a silent
     * control request and a result upload. Setting shareStarted and shareStartTime here is what
     * lets handleMediaShareEnd and statisticsRecordShareTotalTime act later.
     */
    @SuppressLint("StringFormatInvalid")
    override fun onConnectSuccessSync() {
        LogUtil.debug(TAG, "onConnectSuccessSync st=${connectState.shareType}")
        shareStarted = true
        shareStartTime = SystemClock.uptimeMillis()
        requestRepository.reset()
        initiatorNetRequest.cancelTimers()
        receiverNetRequest.cancelNotResponseTimer()
        connectState.isVisible = false
        // The mic state is cached before the coroutine starts; the coroutine reads it again for
        // APPLY_SCREEN_SEND and WATCH_SCREEN_RECEIVE.
        MicrophoneStateManager.cachedMicEnabled = MicrophoneStateManager.isMicEnabled(connectState)
        coroutineScope.launch {
            run {
                when (connectState.shareType) {
                    // These two types get the status banner. The other pair get the initiator
                    // banner, the engine mic setting when connectingInfo.isLaunched, and a start
                    // toast on Main.
                    ShareType.APPLY_SCREEN_RECEIVE, ShareType.WATCH_SCREEN_SEND -> {
                        waitingExtraInfo?.let {
                            NotificationManagerHelper.getInstance().notifyBanner(
                                    ConnectingFlags.createStatusNotification(
                                            BaseApplication.getInstance(), it, false, false))
                        }
                    }

                    ShareType.APPLY_SCREEN_SEND, ShareType.WATCH_SCREEN_RECEIVE -> {
                        if (connectingInfo.isLaunched) {
                            val isMicEnable = MicrophoneStateManager.isMicEnabled(connectState)
                            LogUtil.debug(TAG, "onConnectSuccessSync() isMicEnable=$isMicEnable")
                            ortcInterface.setShareScreenMicEnabled(isMicEnable)
                        }
                        waitingExtraInfo?.let {
                            NotificationManagerHelper.getInstance().notifyBanner(
                                    InitiatorNotifications.buildNotification(
                                            BaseApplication.getInstance(),
                                            InvitationResponseStatus.CONNECTED_AND_BEING_WATCHED,
                                            it))
                        }
                        withContext(Dispatchers.Main) {
                            ToastUtils.showShortToast(BaseApplication.getInstance(), R.string.start_sharing_screen)
                        }
                    }

                    else -> {}
                }
            }
            if (connectState.isFinished) {
                // The data needs to be sent after the connection succeeds
                DataTransferUtils.sendScreenLockedData(AudioStateUtil.isScreenLocked(BaseApplication.getInstance()))
            }

            // A child launch, so the one-second wait before sending screen size and
            // supported-function data runs beside the steps below rather than ahead of them.
            coroutineScope.launch {
                delay(1000)
                DataTransferUtils.sendScreenSizeResolution(ScreenSizeUtils.getScreenResolutionKey(BaseApplication.getInstance()))
                DataTransferUtils.sendSupportFunctionData()
            }
            // When active, the outer coroutine waits one second and then sends a silent control
            // request only if the share is paused by then.
            if (connectState.isActive) {
                delay(1000L)
                if (connectState.isPaused) {
                    ControlStateManager.sendRequestControlSilent()
                }
            }
            // Only the two send types map to a tracked success type; receive types track
            // TYPE_NONE.
            val connectSuccessType = when (connectState.shareType) {
                ShareType.APPLY_SCREEN_SEND -> StatisticsManager.ConnectSuccessType.TYPE_TO_BE_WATCHED
                ShareType.WATCH_SCREEN_SEND -> StatisticsManager.ConnectSuccessType.TYPE_WATCH_OTHER
                else -> StatisticsManager.ConnectSuccessType.TYPE_NONE
            }
            StatisticsManager.trackSendConnectSuccessWithType(connectSuccessType)
            // The success upload goes through the initiator or the receiver request according to
            // isSharing, mirroring handleMediaShareEnd.
            if (connectState.isSharing) {
                initiatorNetRequest.uploadResult(23)
            } else {
                receiverNetRequest.uploadResult(23)
            }
        }
    }

    /**
     * Revoking control resets the remote control state at once. The banner update runs on
     * coroutineScope and is skipped when waitingExtraInfo is null. The master side passes
     * allowControl to the status banner, and the other side shows the being-controlled or
     * being-watched state.
     */
    override fun onControlPermissionChange(allowControl: Boolean) {
        LogUtil.debug(TAG, "onControlPermissionChange $allowControl")
        if (!allowControl) {
            ControlStateManager.resetRemoteControlState()
        }
        coroutineScope.launch {
            waitingExtraInfo?.let { waitingExtra ->
                if (RequestRecordInfo.masterSide) {
                    NotificationManagerHelper.getInstance().notifyBanner(
                            ConnectingFlags.createStatusNotification(
                                    BaseApplication.getInstance(),
                                    waitingExtra, allowControl))
                } else {
                    val state = if (allowControl) {
                        InvitationResponseStatus.CONNECTED_AND_BEING_CONTROLLED
                    } else {
                        InvitationResponseStatus.CONNECTED_AND_BEING_WATCHED
                    }
                    NotificationManagerHelper.getInstance().notifyBanner(
                            InitiatorNotifications.buildNotification(BaseApplication.getInstance(),
                                    state, waitingExtra))
                }
            }
        }
    }

    /**
     * The toast is skipped in one case only: the display supports remote control, no share has
     * started, and this side is sharing. Example: a sender disconnected before
     * onConnectSuccessSync on a supporting display gets no toast, while a receiver in the same
     * spot, or anyone after connect success, gets the long toast. Dialogs are closed and the stop
     * is scheduled in every case.
     */
    override fun onDisconnected() {
        LogUtil.debug(TAG, "onDisconnected() $shareStarted ${connectState.isVisible}")
        var needToast = true
        val remoteControlFlag = VersionSupporter.supportsRemoteControl(ortcInterface.getDisplayId())
        if (remoteControlFlag && !shareStarted) {
            needToast = if (connectState.isSharing) {
                false
            } else {
                LogUtil.debug(TAG, "onDisconnected() receiver needToast")
                true
            }
        }
        if (needToast) {
            ToastUtils.showLongToast(BaseApplication.getInstance(), R.string.share_already_end)
        }
        ControlStateManager.dismissAllDialogs()
        stopSelfSafely()
    }

    /**
     * Total time is recorded (code 0) only while paused; statisticsRecordShareTotalTime itself
     * also ignores calls made before connect success.
     */
    override fun onError() {
        LogUtil.debug(TAG, "onError")
        if (connectState.isPaused) {
            statisticsRecordShareTotalTime(0)
        }
        ToastUtils.showShortToast(BaseApplication.getInstance(), R.string.connection_interrupt)
        ControlStateManager.dismissAllDialogs()
        stopSelfSafely()
    }

    /**
     * Cancels all waiting timers, then picks a toast per reason: toStringId stays -1 when no toast
     * applies, and ifLongToast picks the long form. Reasons reporting the other side's refusal or
     * state show no toast but a notification through sendInitialNotify. Every reason ends with
     * dialogs closed and the stop scheduled.
     */
    override fun onHangUp(reason: HangupReason) {
        LogUtil.debug(TAG, "onHangUp, reason:$reason")
        initiatorNetRequest.cancelTimers()
        receiverNetRequest.cancelNotResponseTimer()
        var toStringId = -1
        var ifLongToast = false
        when (reason) {
            HangupReason.SELF_INCALL -> {
                toStringId = R.string.share_already_end
                ifLongToast = true
            }

            HangupReason.NET_ERROR -> {
                toStringId = R.string.end_net_error
                statisticsRecordShareTotalTime(2)
            }

            HangupReason.OTHER_SIDE_REQUEST_TIME_OUT -> {
                toStringId = R.string.share_already_end
                ifLongToast = true
            }

            HangupReason.OTHER_SIDE_INCALL -> {
                sendInitialNotify(InvitationResponseStatus.RECEIVER_IS_INCALL)
            }

            HangupReason.OTHER_SIDE_ONLY_CONTACT -> {
                sendInitialNotify(InvitationResponseStatus.RECEIVER_ONLY_CONTACT)
            }

            HangupReason.OTHER_SIDE_DENY_ALL -> {
                sendInitialNotify(InvitationResponseStatus.RECEIVER_DENY_ALL)
            }

            HangupReason.OTHER_SIDE_NOT_SUPPORT -> {
                sendInitialNotify(InvitationResponseStatus.RECEIVER_NOT_SUPPORT)
            }

            HangupReason.OTHER_SIDE_REFUSE -> {
                sendInitialNotify(InvitationResponseStatus.RECEIVER_REFUSED)
            }

            // The upload happens only when connectState is finished. APPLY_SCREEN_SEND uploads
            // through the initiator request, and any other type uploads through the receiver
            // request.
            HangupReason.PROJECTION_PERMISSION_DENIED -> {
                toStringId = R.string.share_already_end
                ifLongToast = true
                if (connectState.isFinished) {
                    if (connectState.shareType == ShareType.APPLY_SCREEN_SEND) {
                        initiatorNetRequest.uploadResult(13)
                    } else {
                        receiverNetRequest.uploadResult(5)
                    }
                }
            }

            HangupReason.END_SHARING -> {
                statisticsRecordShareTotalTime(1)
                toStringId = R.string.share_already_end
                ifLongToast = true
            }

            // Always a long toast; the time and the result are recorded only when paused.
            HangupReason.END_SHARING_NOT_CONNECTED -> {
                ifLongToast = true
                toStringId = R.string.share_already_end
                if (connectState.isPaused) {
                    statisticsRecordShareTotalTime(1)
                    receiverNetRequest.uploadResult(12)
                }
            }

            // The sending side uploads and shows no toast. A WATCH_SCREEN_RECEIVE side always gets
            // the short canceled toast, APPLY_SCREEN_RECEIVE gets it only if this side had not
            // answered, and other receiving types get none.
            HangupReason.CANCEL -> {
                if (connectState.isSharing) {
                    initiatorNetRequest.uploadResult(13)
                } else {
                    if (connectState.shareType == ShareType.WATCH_SCREEN_RECEIVE) {
                        toStringId = R.string.other_side_canceled
                    } else {
                        if (connectState.shareType == ShareType.APPLY_SCREEN_RECEIVE && !selfAnswered) {
                            toStringId = R.string.other_side_canceled
                        }
                    }
                }
            }

            HangupReason.REFUSE -> {
                toStringId = R.string.share_already_end
                ifLongToast = true
                receiverNetRequest.uploadResult(5)
            }

            else -> {}
        }
        // -1 means no case above chose a message.
        if (toStringId != -1) {
            if (ifLongToast) {
                ToastUtils.showLongToast(BaseApplication.getInstance(), toStringId)
            } else {
                ToastUtils.showShortToast(BaseApplication.getInstance(), toStringId)
            }
        }
        ControlStateManager.dismissAllDialogs()
        stopSelfSafely()
    }

    /**
     * The permission confirmation time feeds the delay in stopSelfSafely, and the other side not
     * receiving the push stops the initiator timers. Other notices are only logged.
     */
    override fun onNotice(noticeReason: NoticeReason) {
        LogUtil.debug(TAG, "onNotice, $noticeReason")
        when (noticeReason) {
            NoticeReason.THIS_SIDE_PROJECTION_PERMISSION_SURE -> {
                projectionPermissionTime = System.currentTimeMillis()
            }

            NoticeReason.OTHER_SIDE_NOT_RECV_PUSH -> {
                LogUtil.debug(TAG, "OTHER_SIDE_NOT_RECV_PUSH, timer?.cancel")
                initiatorNetRequest.cancelTimers()
            }

            else -> {}
        }
    }

    /**
     * Like onReceiverExecuteFail, this posts a notification built from waitingExtraInfo and
     * schedules the stop, with no toast.
     */
    override fun onOtherSideBusying() {
        LogUtil.debug(TAG, "onOtherSideBusying")
        sendInitialNotify(InvitationResponseStatus.RECEIVER_IS_BUSYING)
        stopSelfSafely()
    }

    /**
     * Dispatches by data subtype. Key clicks go to RoleSwitcher, control requests are handled on
     * Main, and resolution sets the preview size from the computed screen size. Density updates
     * the scale and the ball size, and share-in-app data shows a toast only for dataNumber 1.
     * Other subtypes are only logged.
     */
    override fun onReceiveData(transferData: TransferData) {
        LogUtil.debug(TAG, "onReceiveData() $transferData")
        when (transferData) {
            is TransferData.KeyClickData -> {
                RoleSwitcher.handleKeyClick(transferData)
            }

            is TransferData.RequestControlData -> {
                CoroutineScope(Dispatchers.Main).launch {
                    ControlStateManager.handleRequestControlData(BaseApplication.getInstance(), transferData)
                }
            }

            is TransferData.ResolutionData -> {
                val screenSize = ScreenSizeUtils.getScreenSize(BaseApplication.getInstance(), transferData.resolution)
                CurrentState.setPreviewSize(screenSize.x, screenSize.y)
            }

            is TransferData.DensityData -> {
                CurrentState.scale = transferData.density
                CurrentState.updateBallSize()
            }

            is TransferData.ShareInAppData -> {
                if (transferData.dataNumber == 1) {
                    LogUtil.debug(TAG, "show toast share in app")
                    ToastUtils.showShortToast(BaseApplication.getInstance(), R.string.share_in_app_viewer_cant_exit)
                }
            }

            else -> {
                LogUtil.debug(TAG, "onReceiveData other type.")
            }
        }
    }

    override fun onReceiverExecuteFail() {
        LogUtil.warn(TAG, "onReceiverExecuteFail")
        sendInitialNotify(InvitationResponseStatus.RECEIVER_EXECUTE_FAIL)
        stopSelfSafely()
    }

    /**
     * Clears the reconnecting mark that onReconnecting and onRemoteLost set.
     */
    override fun onReconnectSuccessSync() {
        ToastUtils.showShortToast(BaseApplication.getInstance(), R.string.reconnection_success)
        connectState.isVisible = false
    }

    /**
     * isVisible marks a reconnect in progress, and waitingTimeOut reads it to choose its toast.
     * The toast shows only when connectState.isFinished, and it is throttled.
     */
    override fun onReconnecting() {
        if (connectState.isFinished) {
            showThrottledToast(R.string.reconnecting)
        }
        connectState.isVisible = true
    }

    override fun onRemoteLost() {
        if (connectState.isFinished) {
            showThrottledToast(R.string.reconnecting)
        }
        connectState.isVisible = true
    }

    /**
     * Poor-network and re-entering notices share the same 10-second throttle as the reconnect
     * toast, so one can suppress another.
     */
    override fun onPoorNetwork() {
        showThrottledToast(R.string.notice_poor_network_new)
    }

    override fun onReEnteringRoom() {
        showThrottledToast(R.string.reconnecting)
    }

    /**
     * Ignored while StateManager is busy or when requestRole differs from this side's masterSide.
     * Otherwise supportFlag is cleared and the switch starts. The master side clears busy and
     * passes the peer's display name; the other side closes role dialogs and becomes
     * APPLY_SCREEN_RECEIVE before starting.
     */
    override fun onRequestSwitchRole(requestRole: Boolean) {
        LogUtil.debug(TAG, "onRequestSwitchRole() requestRole=$requestRole")
        val stateManager = StateManager.getInstance()

        if (stateManager.busy) {
            LogUtil.warn(TAG, "this side is master and had send request, return")
            return
        }

        if (requestRole != RequestRecordInfo.masterSide) {
            LogUtil.warn(TAG, "other do not want my role, return")
            return
        }
        VersionSupporter.supportFlag = false

        if (RequestRecordInfo.masterSide) {
            stateManager.busy = false
            RoleSwitcher.startRoleSwitch(
                    BaseApplication.getInstance(),
                    ContactsUtil.getDisplayName(BaseApplication.getInstance(), waitingExtraInfo?.contactName, waitingExtraInfo?.phoneNumber),
                    false)
        } else {
            RoleSwitchDialogUtil.release()
            connectState.shareType = ShareType.APPLY_SCREEN_RECEIVE
            RoleSwitcher.startRoleSwitch(BaseApplication.getInstance())
        }
    }

    /**
     * When allowed, shareType is switched first, before either branch. If busy, the dialog is
     * closed and busy is cleared on Main. Otherwise, an allowed response updates the role and
     * tells the other side, while a refusal replaces a visible cancel-loading dialog with the
     * known dialog and does nothing if none is showing.
     */
    override fun onResponseSwitchRole(allowed: Boolean) {
        LogUtil.debug(TAG, "onResponseSwitchRole() allowed=$allowed")
        if (allowed) {
            // 保存切换后的身份
            connectState.shareType = connectState.shareType.getSwitchRoleAfterType()
        }

        if (StateManager.getInstance().busy) {
            CoroutineScope(Dispatchers.Main).launch {
                RoleSwitchDialogUtil.release()
                StateManager.getInstance().busy = false
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                if (allowed) {
                    RoleSwitchDialogUtil.release()
                    RoleSwitcher.updateRoleState(BaseApplication.getInstance(), false)
                    DataTransferUtils.sendSwitchToRoleTwo()
                } else {
                    if (RoleSwitchDialogUtil.isCancelLoadingShowing()) {
                        RoleSwitchDialogUtil.release()
                        RoleSwitchDialogUtil.showKnownDialog(BaseApplication.getInstance())
                    }
                }
            }
        }
    }

    /**
     * In this class the flag is only ever set true here; onRequestSwitchRole is what clears it.
     */
    override fun onSwitchRoleDataChange(data: Int) {
        LogUtil.debug(TAG, "onSwitchRoleDataChange flag=$data")
        if (VersionSupporter.supportsSwitchRole(data)) {
            VersionSupporter.supportFlag = true
        }
    }

    /**
     * After a role switch, dialogs and share-in-app are shut and the reconnect mark is cleared. On
     * coroutineScope the new screen resolution is sent and the banner is rebuilt by side: the
     * master side shows the status banner, and the other side the being-watched banner.
     */
    override fun onSwitchRoleSuccess() {
        LogUtil.debug(TAG, "onSwitchRoleSuccess")
        RoleSwitchDialogUtil.release()
        EndShareDialogHelper.release()
        ControlStateManager.dismissAllDialogs()
        ShareInAppUtil.toggleShareInApp(false, BaseApplication.getInstance(), ortcInterface.getScreenCapturerName())
        connectState.isVisible = false
        coroutineScope.launch {
            DataTransferUtils.sendScreenSizeResolution(ScreenSizeUtils.getScreenResolutionKey(BaseApplication.getInstance()))
            waitingExtraInfo?.let { waitingExtra ->
                if (RequestRecordInfo.masterSide) {
                    NotificationManagerHelper.getInstance().notifyBanner(
                            ConnectingFlags.createStatusNotification(
                                    BaseApplication.getInstance(), waitingExtra, false,
                                    false))
                } else {
                    NotificationManagerHelper.getInstance().notifyBanner(
                            InitiatorNotifications.buildNotification(
                                    BaseApplication.getInstance(),
                                    InvitationResponseStatus.CONNECTED_AND_BEING_WATCHED,
                                    waitingExtra))
                }
            }
        }
    }

    /**
     * Starts the switch the same way as the master branch of onRequestSwitchRole, but with true as
     * the last argument and without the busy and role checks.
     */
    override fun onSwitchRoleWhenShareInApp() {
        LogUtil.debug(TAG, "onSwitchRoleWhenShareInApp()")
        RoleSwitcher.startRoleSwitch(
                BaseApplication.getInstance(),
                ContactsUtil.getDisplayName(BaseApplication.getInstance(), waitingExtraInfo?.contactName, waitingExtraInfo?.phoneNumber),
                true)
    }

    /**
     * Full teardown. handleMediaShareEnd runs first, so the end upload sees the session's
     * shareStarted and isSharing before the StateManager reset calls below. Then the fields,
     * timers, wake locks, StateManager registration, fold listener, engine connection,
     * notification, ringtone and global records are reset.
     */
    fun release() {
        handleMediaShareEnd()
        stopListener = null
        selfAnswered = false
        projectionPermissionTime = 0L
        lastToastTime = 0L
        shareStartTime = 0L
        connectState.isConnected = false
        connectingInfo.apply {
            extras = null
            setFlag(false)
        }
        initiatorNetRequest.cancelTimers()
        receiverNetRequest.cancelNotResponseTimer()
        requestRepository.reset()
        PowerManagerHelper.getInstance().release()
        RoleSwitchDialogUtil.release()

        val stateManager = StateManager.getInstance()
        stateManager.removeCallback(this)
        stateManager.setRotation()
        stateManager.restorePhoneState()
        stateManager.resetShareState()
        // Removed only if registered; clearing the field means a second call removes nothing.
        foldStateListener?.let {
            FoldStateUtil.removeListener(it)
            foldStateListener = null
        }
        stateManager.resetOrtcState()
        // The engine leaves the room, so the other side hears that the share has ended.
        ortcInterface.disconnect()

        NotificationManagerHelper.getInstance().cancelNotification(3000)
        ringtoneManager.onStopped()

        ConnectingFlags.setActive(false)
        EndShareDialogHelper.release()
        AutoSizeTextureHolder.releaseView()
        MicrophoneStateManager.resetMicEnabledState()
        ControlStateManager.resetControlState()
        RequestRecordInfo.reset()
        VersionSupporter.clearOtherSideSupportFunctionFlag()
    }

    /**
     * Does only the StateManager and fold-listener part of release; timers, wake locks, the engine
     * connection and the global records stay as they are.
     */
    fun releaseListener() {
        LogUtil.debug(TAG, "releaseListener")
        val stateManager = StateManager.getInstance()
        stateManager.removeCallback(this)
        stateManager.setRotation()
        stateManager.restorePhoneState()
        stateManager.resetShareState()
        foldStateListener?.let {
            FoldStateUtil.removeListener(it)
            foldStateListener = null
        }
    }

    /**
     * 统计分享总时长
     *
     * @param hangupReason 断开连接原因
     */
    fun statisticsRecordShareTotalTime(hangupReason: Int) {
        // Nothing is recorded before onConnectSuccessSync or after release, since both leave the
        // start time at 0.
        if (shareStartTime == 0L) {
            LogUtil.debug(TAG, "statisticsRecordShareTotalTime: share start time is 0, hangupReason=$hangupReason")
            return
        }
        // Whole seconds, truncated: 65,400 ms of uptime gives 65.
        val shareTime = (SystemClock.uptimeMillis() - shareStartTime) / 1000L
        StatisticsManager.trackRecordShareTotalTimeByApp(hangupReason, shareTime)
    }

    /**
     * One timestamp is shared by all messages, so any toast shown here blocks every other for 10
     * seconds. Example: a toast at 20,000 ms blocks calls until after 30,000 ms, and a call at
     * 30,001 ms shows. The time is taken again after showing.
     */
    fun showThrottledToast(resId: Int) {
        if (System.currentTimeMillis() - lastToastTime > 10000) {
            ToastUtils.showShortToast(BaseApplication.getInstance(), resId)
            lastToastTime = System.currentTimeMillis()
        }
    }

    /**
     * Resets the request repository and always ends with a scheduled stop. A self timeout gives a
     * long toast. When the other side does not respond, a reconnecting share gets the long toast,
     * and a launched sender that is not yet active opens the immersive start screen with the
     * receiver-not-response flag. Any other sender gets a notification after 500 ms on Main, and a
     * receiver gets a short busy toast.
     */
    override fun waitingTimeOut(reason: TimeOutReason) {
        LogUtil.debug(TAG, "waitingTimeOut(), reason:$reason")
        requestRepository.reset()
        when (reason) {
            TimeOutReason.SELF_NOT_RESPONSE ->
                ToastUtils.showLongToast(BaseApplication.getInstance(), R.string.share_already_end)

            TimeOutReason.OTHER_SIDE_NOT_RESPONSE -> {
                if (connectState.isVisible) {
                    ToastUtils.showLongToast(BaseApplication.getInstance(), R.string.share_already_end)
                } else {
                    if (connectState.isSharing) {
                        if (!connectState.isActive && connectingInfo.isLaunched) {
                            val intent = Intent("sharescreen.intent.action.IMMERSIVE_START_SHARE")
                            intent.setPackage(BaseApplication.getInstance().packageName)
                            val bundle = Bundle()
                            bundle.putString("share_type", connectState.shareType.name)
                            bundle.putBoolean("extra_for_immersive", true)
                            bundle.putString("extra_phone_number", connectingInfo.title)
                            bundle.putBoolean("extra_receiver_not_response", true)
                            intent.putExtras(bundle)
                            // NEW_TASK is required to start an activity from a non-activity
                            // context; combined with CLEAR_TASK, it clears the target task before
                            // the activity starts.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            BaseApplication.getInstance().startActivityFromControlCenter(intent)
                        } else {
                            CoroutineScope(Dispatchers.Main).launch {
                                delay(500L)
                                sendInitialNotify(InvitationResponseStatus.RECEIVER_NOT_RESPONSE)
                            }
                        }
                    } else {
                        ToastUtils.showShortToast(BaseApplication.getInstance(), R.string.retry_later_for_busy)
                    }
                }
            }

            else -> {}
        }
        stopSelfSafely()
    }

    /**
     * Runs on a new background scope outside coroutineScope and sends nothing when
     * waitingExtraInfo is null. On the receiver side it can be null until the onStartCommand
     * coroutine has set it.
     */
    @VisibleForTesting
    fun sendInitialNotify(status: InvitationResponseStatus) {
        CoroutineScope(Dispatchers.Default).launch {
            waitingExtraInfo?.let {
                val notification = InitiatorNotifications.buildNotification(
                        BaseApplication.getInstance(), status, it)
                InitiatorNotifications.sendNotification(notification)
            }
        }
    }

    /**
     * Called by onStartCommand before the type checks.
     */
    fun setWaitingState() {
        connectState.shareState = ShareState.WAITING
    }

    /**
     * Implemented by the host: scheduleStop receives the delay in ms from stopSelfSafely, and
     * cancelStop is called at the start of onStartCommand.
     */
    interface SelfStopListener {
        fun scheduleStop(delayParam: Long)
        fun cancelStop()
    }

    companion object {
        private const val TAG = "MediaConnectCallback"
    }
}
