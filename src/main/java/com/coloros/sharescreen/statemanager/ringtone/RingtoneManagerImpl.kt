/*
 * Plays and stops share-screen ringtones according to the local role (sender or receiver) and
 * connection events. onStateChanged registers the volume, screen, app-switch and connection
 * listeners, sets started and, for the receiver, starts the looping calling tone. onStopped
 * unregisters the listeners, releases the player and resets every flag. While started, connection
 * callbacks either stop audio or play the one-shot shutdown tone, screen-off and volume keys
 * silence the receiver, and app switches resume or stop audio after a 200 ms delay. The flags
 * started, connected, waitingRingtone and screenCharacter are shared by all of these paths.
 */
package com.coloros.sharescreen.statemanager.ringtone

import android.net.Uri
import androidx.annotation.MainThread
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.AudioStateUtil
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.statemanager.R
import com.coloros.sharescreen.statemanager.StateManager
import com.coloros.sharescreen.statemanager.observer.AppSwitchObserver
import com.coloros.sharescreen.statemanager.observer.ScreenActionObserver
import com.coloros.sharescreen.statemanager.observer.VolumeActionObserver
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.connect.TimeOutReason
import com.oplus.sharescreen.domain.entities.state.connect.WhoAnswered
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.connect.ConnectCallback
import app.connect.ShareController
import ringtone.IRingtoneManager
import ringtone.IRingtoneManager.Companion.CHARACTER_MEDIA_RECEIVER
import ringtone.IRingtoneManager.Companion.CHARACTER_MEDIA_SENDER

/**
 * RingtoneManagerImpl
 * 铃声管理器
 */
class RingtoneManagerImpl(private val ortcInterface: ShareController) : IRingtoneManager {
    companion object {
        private const val TAG = "RingtoneManagerImpl"
    }

    //播放器是否启动
    private var started = false

    //是否已连接上对方屏幕
    private var connected = false

    //是否正在播放等待铃声
    private var waitingRingtone = false

    //当前角色
    private var screenCharacter: Int? = null

    /**
     * Maps entering the app to flag 1 and leaving it to flag 0, the only two values
     * handleAppSwitch acts on.
     */
    private val appSwitchListener = object : AppSwitchObserver.AppSwitchListener {
        override fun onAppEnter2() {
            handleAppSwitch(1)
        }

        override fun onSelfAppExit2() {
            handleAppSwitch(0)
        }
    }
    /**
     * Listener instances are held in fields so that stopWork can remove the same objects that
     * onStateChanged added.
     */
    private val screenListener = ScreenStateListener()

    private val volumeListener = VolumeKeyListener()

    /**
     * handleCancelHangup
     * 观察清求方取消连接，播放挂断铃声
     */
    private fun handleCancelHangUp() {
        // With no role nothing plays. On a cancel only the receiver hears the shutdown tone, and
        // the sender stays silent.
        if (screenCharacter == null) {
            return
        }
        if (screenCharacter == IRingtoneManager.CHARACTER_MEDIA_RECEIVER) {
            startShutdownRingtone("handleCancelHangUp: CANCEL, CHARACTER_MEDIA_RECEIVER")
        }
    }
    /**
     * ConnectStateCallback
     *
     * 监听连接状态
     */
    private val connectStateCallback = object : ConnectCallback {
        // Audio is stopped before any shutdown tone is chosen. Unlike most other callbacks here,
        // connected is left unchanged.
        override fun onHangUp(hangupReason: HangupReason) {
            setWaitingRingtone(false)
            //所有连接异常的状态，全部停止铃声
            tryStopAllRingtone("onHangUp: $hangupReason")
            //响起断开连接铃声的状态
            when (hangupReason) {
                // These four reasons end with the shutdown tone. CANCEL depends on the role, and
                // any other reason is only logged after audio has already been stopped.
                HangupReason.END_SHARING,
                HangupReason.OTHER_SIDE_REFUSE,
                HangupReason.END_SHARING_NOT_CONNECTED,
                HangupReason.OTHER_SIDE_REQUEST_TIME_OUT,
                -> {
                    startShutdownRingtone("onHangUp with ringtone: $hangupReason")
                }
                HangupReason.CANCEL -> {
                    handleCancelHangUp()
                }
                else -> {
                    LogUtils.debug(TAG, "onHangUp: $hangupReason")
                }
            }
        }

        override fun onOtherSideBusying() {
            setConnected(false)
            setWaitingRingtone(false)
            //对方忙线，播放断开铃声
            startShutdownRingtone("onOtherSideBusying")
        }

        override fun waitingTimeOut(timeOutReason: TimeOutReason) {
            setConnected(false)
            setWaitingRingtone(false)
            //响铃超时未接听，连接失败
            startShutdownRingtone("waitingTimeOut: $timeOutReason")
        }

        override fun onReceiverExecuteFail() {
            setConnected(false)
            setWaitingRingtone(false)
            tryStopAllRingtone("onReceiverExecuteFail")
        }

        // Only a local answer stops audio. An answer by the other side leaves playback and all
        // flags as they are.
        override fun onAnswered(who: WhoAnswered) {
            //自己接听，停止铃声
            if (who == WhoAnswered.SELF) {
                tryStopAllRingtone("onAnswered: $who")
            }
        }

        // The shutdown tone is launched on the main dispatcher, so it starts after this callback
        // returns. started is checked at that later time, so an onStopped in between skips the
        // tone.
        override fun onDisconnected() {
            setConnected(false)
            setWaitingRingtone(false)
            //异常断开连接，播放断开蓓铃声
            CoroutineScope(Dispatchers.Main).launch {
                startShutdownRingtone("onDisconnected")
            }
        }

        // Setting connected to true also stops handleAppSwitch from replaying the waiting tone
        // when the sender returns to the app.
        override fun onConnectSuccessSync() {
            setConnected(true)
            setWaitingRingtone(false)
            //连接成功，停止铃声
            tryStopAllRingtone("onConnectSuccessSync")
        }

        override fun onConnectInterrupt() {
            setConnected(false)
            setWaitingRingtone(false)
            //连接中断，停止铃声
            tryStopAllRingtone("onConnectInterrupt")
        }

        override fun onError() {
            setConnected(false)
            setWaitingRingtone(false)
            //连接异常
            tryStopAllRingtone("onError")
        }
    }

    /**
     * startCallingRingtone
     * 播放等待接听铃声
     *
     * @param reason
     */
    @Suppress("detekt:MaxLineLength")
    fun startCallingRingtone(reason: String?) {
        // Plays only while started. The calling and waiting tones use the same looping raw
        // resource.
        if (!isStarted()) {
            LogUtils.debug(TAG, "startCallingRingtone skipped: isStartRingtoneWork = false")
            return
        }
        RingtonePlayer.playAudio(
            ctx = baseApplication,
            resId = R.raw.share_screen_ringtone,
            isLooping = true,
        )
        LogUtils.debug(TAG, "startCallingRingtone: reason --> $reason")
    }

    /**
     * startWaitingRingtone
     * 发起端开始播放等待时长铃声
     *
     * @param reason
     */
    private fun startWaitingRingtone(reason: String?) {
        // Shares the started guard with startCallingRingtone, so the sender's waiting tone is
        // skipped before onStateChanged has run.
        if (!isStarted()) {
            LogUtils.debug(TAG, "startWaitingRingtone skipped: isStartRingtoneWork = false")
            return
        }
        RingtonePlayer.playAudio(
            ctx = baseApplication,
            resId = R.raw.share_screen_ringtone,
            isLooping = true,
        )
        LogUtils.debug(TAG, "startWaitingRingtone: reason --> $reason")
    }

    /**
     * startWaitingRingtone
     * 开始播放铃声
     */
    override fun onStarted() {
        // The flag is set even if playback is then skipped, because handleAppSwitch reads it later
        // to decide whether to resume the tone.
        waitingRingtone = true
        startWaitingRingtone("call startWaitingRingtone")
    }

    /**
     * stopWorkAndClear
     * 停止播放铃声，释放资源
     */
    @MainThread
    override fun onStopped() {
        // Listeners are unregistered before the player is released. Clearing screenCharacter makes
        // the next onStateChanged register everything again.
        stopWork()
        RingtonePlayer.release()
        screenCharacter = null
        connected = false
        started = false
        waitingRingtone = false
        LogUtils.debug(TAG, "stopWorkAndClear")
    }

    @MainThread
    override fun onStateChanged(character: Int) {
        // A first or changed role fully resets state through onStopped, which clears started.
        // Example: started as sender, then called with receiver → onStopped runs, started becomes
        // false, and registration continues with the receiver role. Calling again with the same
        // role while started only logs.
        if (screenCharacter == null || screenCharacter != character) {
            onStopped()
        }
        if (started) {
            LogUtils.debug(
                TAG,
                "startWork skipped: isStartRingtoneWork = true",
            )
            return
        }
        // The role must be stored before tryStartRingtoneOnStartWork, which switches on it.
        screenCharacter = character
        //注册音量、屏幕、应用切换及连接状态监听
        VolumeActionObserver.addListener(volumeListener)
        ScreenActionObserver.addListener(screenListener)
        AppSwitchObserver.addListener(appSwitchListener)
        StateManager.getInstance().setCallback(connectStateCallback)
        // started must be true before the ringtone starts, otherwise startCallingRingtone would
        // skip playback.
        started = true
        tryStartRingtoneOnStartWork()
        LogUtils.debug(TAG, "startWork: character: $character")
    }

    private fun stopWork() {
        // The guard keeps a second stopWork call from removing listeners again.
        if (!started) {
            LogUtils.debug(TAG, "stopWork skipped: isStartRingtoneWork = false")
            return
        }
        VolumeActionObserver.removeListener(volumeListener)
        ScreenActionObserver.removeListener(screenListener)
        AppSwitchObserver.removeListener(appSwitchListener)
        StateManager.getInstance().removeCallback(connectStateCallback)
        started = false
    }

    /**
     * tryStartRingtoneOnStartWork
     *
     */
    private fun tryStartRingtoneOnStartWork() {
        // The sender plays nothing here, since its waiting tone comes from onStarted. Any role
        // value other than the two constants throws IllegalArgumentException out of
        // onStateChanged.
        when (screenCharacter) {
            //如果当前是发送端，什么也不做
            CHARACTER_MEDIA_SENDER -> {
                LogUtils.debug(TAG, "tryStartRingtoneOnStartWork: CHARACTER_MEDIA_SENDER")
            }
            //如果是接收端，播放主动发起连接铃声
            CHARACTER_MEDIA_RECEIVER -> {
                @Suppress("detekt:MaxLineLength")
                startCallingRingtone("tryStartRingtoneOnStartWork: character=CHARACTER_MEDIA_RECEIVER")
            }
            else -> {
                throw IllegalArgumentException("screenCharacter must be IRingtoneManager.CHARACTER_MEDIA_SENDER or IRingtoneManager.CHARACTER_MEDIA_RECEIVER, screenCharacter=$screenCharacter")
            }
        }
    }

    /**
     * startShutdownRingtone
     * 开始播放连接断开铃声
     *
     * @param reason
     */
    private fun startShutdownRingtone(reason: String?) {
        // The shutdown tone is a one-shot, non-looping sound, played only while started.
        if (!started) {
            @Suppress("detekt:MaxLineLength")
            LogUtils.debug(TAG, "startShutdownRingtone skipped: isStartRingtoneWork = false")
            return
        }
        RingtonePlayer.playAudio(
            ctx = baseApplication,
            resId = R.raw.share_screen_shutdown,
            isLooping = false,
            isStoppable = false,
        ) {
            // The lambda given to playAudio calls ortcInterface.stopAudioManager(). When started is
            // false, the early return above means no stop is requested from here.
            ortcInterface.stopAudioManager()
        }
        LogUtils.debug(TAG, "startShutdownRingtone: reason --> $reason")
    }
    /**
     * tryStopAllRingtone
     * 尝试停止所有的音频
     *
     * @param reason
     */
    private fun tryStopAllRingtone(reason: String?) {
        // Stops the player whatever the role or started state, so it can also run after onStopped
        // has already cleared the flags.
        RingtonePlayer.stopAudio()
        LogUtils.debug(TAG, "tryStopAllRingtone: reason --> $reason")
    }

    /**
     * ScreenStateListener
     * 监听屏幕状态
     */
    inner class ScreenStateListener : ScreenActionObserver.ScreenActionListener {
        override fun onReceiveScreenOff() {
            if (!isStarted()) {
                @Suppress("detekt:MaxLineLength")
                LogUtils.debug(TAG, "onReceiveScreenOff skipped: isStartRingtoneWork == false")
                return
            }
            //接收端则停止铃声
            if (screenCharacter != null && screenCharacter == CHARACTER_MEDIA_RECEIVER) {
                tryStopAllRingtone("onReceiveScreenOff")
            }
        }
    }

    /**
     * onVolumeChanged
     *
     */
    inner class VolumeKeyListener : VolumeActionObserver.VolumeChangeListener {
        override fun onVolumeChanged(uri: Uri) {
            if (!isStarted()) {
                @Suppress("detekt:MaxLineLength")
                LogUtils.debug(TAG, "onReceiveVolumeChanged skipped: isStartRingtoneWork == false")
                return
            }
            // 接收端则停止铃声
            if (screenCharacter != null && screenCharacter == CHARACTER_MEDIA_RECEIVER) {
                tryStopAllRingtone("onReceiveVolumeAction")
            }
        }
    }

    /**
     * handleAppSwitch
     *
     * @param flag
     */
    fun handleAppSwitch(flag: Int) {
        LogUtils.debug(TAG, "handleAppSwitch, flag:$flag")
        // Any flag other than 0 or 1 returns before a coroutine is launched.
        val isForeground = when (flag) {
            0 -> false
            1 -> true
            else -> {
                return
            }
        }
        // Each call creates its own scope that is never cancelled, so two quick switches each run
        // their checks after their own 200 ms delay.
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            //延迟后再执行
            delay(200)
            // State is read after the delay, so it reflects the manager 200 ms after the switch,
            // not at the moment the switch happened.
            if (!isStarted()) {
                @Suppress("detekt:MaxLineLength")
                LogUtils.debug(TAG, "handleAppSwitch skipped: isStartRingtoneWork = false")
                return@launch
            }
            if (screenCharacter == null) {
                LogUtils.debug(TAG, "handleAppSwitch skipped: screenCharacter = null")
                return@launch
            }
            if (isForeground) {
                //发起端回到app的情况
                val shouldPlay =
                    screenCharacter == CHARACTER_MEDIA_SENDER &&
                        isWaitingRingtone() &&
                        !isConnected()
                if (shouldPlay && !RingtonePlayer.isPlaying()) {
                    startWaitingRingtone("handleAppSwitch: CHARACTER_MEDIA_SENDER")
                }
                LogUtils.debug(
                    TAG,
                    "app switch:$flag, shouldPlayWaitingRingtone=$shouldPlay")
            } else {
                //切到后台的情况
                val isFullBackground = baseApplication.isInBackground()
                val isNotScreenLock = !AudioStateUtil.isScreenLocked(baseApplication)
                if (isFullBackground && isNotScreenLock) {
                    tryStopAllRingtone("isFullBackgroundRunning: $screenCharacter")
                } else {
                    @Suppress("detekt:MaxLineLength")
                    LogUtils.debug(
                        TAG,
                        "app switch:$flag, isFullBackground=$isFullBackground, isNotScreenLock=$isNotScreenLock")
                }
            }
        }
    }

    /**
     * baseApplication
     *
     */
    val baseApplication: BaseApplication
        get() = BaseApplication.getInstance()

    fun isStarted(): Boolean = started

    fun isConnected(): Boolean = connected

    fun isWaitingRingtone(): Boolean = waitingRingtone

    /**
     * Public setters that the connection callbacks use to update the flags read by
     * handleAppSwitch.
     */
    fun setConnected(value: Boolean) {
        connected = value
    }

    fun setWaitingRingtone(value: Boolean) {
        waitingRingtone = value
    }
}
