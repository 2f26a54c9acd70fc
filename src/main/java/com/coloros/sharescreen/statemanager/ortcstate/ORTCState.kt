/*
 * Wraps a ShareController session and relays its connection events to every ConnectCallback added
 * through addListener, once registerListener has hooked innerListener into the controller. Strings
 * from the peer are parsed into TransferData. Each parsed item is answered through SendDataImpl,
 * folded into local state by saveParseData, and then forwarded to listeners. The peer's locked and
 * securityPage flags are combined into lockState, and every change to lockState is pushed to
 * listeners as onRemoteScreenLocked. The notify methods and lock changes reach listeners later, in
 * a coroutine on Dispatchers.Main, while innerListener relays synchronously on whatever thread the
 * controller calls it on.
 */
package com.coloros.sharescreen.statemanager.ortcstate

import android.view.MotionEvent
import androidx.annotation.VisibleForTesting
import app.connect.ConnectCallback
import app.connect.ShareController
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferManager
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferUtils
import com.coloros.sharescreen.statemanager.datatransfer.SendDataImpl
import com.coloros.sharescreen.statemanager.datatransfer.VersionSupporter
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.connect.NoticeReason
import com.oplus.sharescreen.domain.entities.state.connect.TimeOutReason
import com.oplus.sharescreen.domain.entities.state.connect.WhoAnswered
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import share.ShareStateHolder
import java.util.concurrent.CopyOnWriteArrayList

class ORTCState(val connectState: ShareStateHolder, val ortcInterface: ShareController) {
    private val TAG = "ORTCState"

    /**
     * CopyOnWriteArrayList makes each forEach walk a snapshot, so a listener that adds or removes
     * callbacks during a dispatch causes no ConcurrentModificationException; the change only
     * affects later dispatches.
     */
    private val callbacks = CopyOnWriteArrayList<ConnectCallback>()

    /**
     * Raw flags reported by the peer; a change to either one recomputes lockState through
     * updateLockStateFromFlags.
     */
    private var locked = false
    private var securityPage = false
    /**
     * Holds 0, 1 or 2 as derived in updateLockStateFromFlags, or 0 after reset or
     * notifySwitchRoleSuccess; outside code can read it but only setLockState writes it.
     */
    var lockState = 0
        private set

    /**
     * Unlike the notify methods, these overrides call listeners directly on the controller's
     * calling thread without switching to Main.
     */
    private val innerListener = object : ConnectCallback {
        override fun onConnectInterrupt() {
            LogUtil.warn(TAG, "onConnectInterrupt")
            callbacks.forEach {
                it.onConnectInterrupt()
            }
        }

        override fun onConnectSuccessSync() {
            callbacks.forEach {
                it.onConnectSuccessSync()
            }
        }

        override fun onDataChannelFounded() {
            // Support-function flags go out before the notifyReadyToPeer below, so they are sent
            // even when the share type is WATCH_SCREEN_SEND.
            LogUtil.debug(TAG, "onDataChannelFounded(), only both V2 engine")
            DataTransferUtils.sendSupportFunctionData()
            // Only the WATCH_SCREEN_SEND share type tells the peer it is ready at this point.
            if (connectState.shareType == ShareType.WATCH_SCREEN_SEND) {
                ortcInterface.notifyReadyToPeer();
            }
        }

        override fun onDisconnected() {
            LogUtil.warn(TAG, "onDisconnected")
            callbacks.forEach {
                it.onDisconnected()
            }
        }

        override fun onError() {
            LogUtil.warn(TAG, "onError")
            callbacks.forEach {
                it.onError()
            }
        }

        override fun onFirstFrameRendered() {
            callbacks.forEach {
                it.onFirstFrameRendered()
            }
        }

        override fun onFrameResolutionChanged(width: Int, height: Int, rotation: Int) {
            callbacks.forEach {
                it.onFrameResolutionChanged(width, height, rotation)
            }
        }

        override fun onHangUp(reason: HangupReason) {
            LogUtil.info(TAG, "onHangUp $reason")
            callbacks.forEach {
                it.onHangUp(reason)
            }
        }

        override fun onPoorNetwork() {
            callbacks.forEach {
                it.onPoorNetwork()
            }
        }

        override fun onReEnteringRoom() {
            LogUtil.info(TAG, "onReEnteringRoom")
            callbacks.forEach {
                it.onReEnteringRoom()
            }
        }

        override fun onReconnectSuccessSync() {
            LogUtil.info(TAG, "onReconnectSuccessSync")
            callbacks.forEach {
                it.onReconnectSuccessSync()
            }
        }

        override fun onReconnecting() {
            LogUtil.info(TAG, "onReconnecting")
            callbacks.forEach {
                it.onReconnecting()
            }
        }

        override fun onRemoteLost() {
            LogUtil.warn(TAG, "onRemoteLost")
            callbacks.forEach {
                it.onRemoteLost()
            }
        }

        override fun onRemoteMotionEvent(motionEvent: MotionEvent) {
            callbacks.forEach {
                it.onRemoteMotionEvent(motionEvent)
            }
        }

        override fun onRequestSwitchRole(value: Boolean) {
            callbacks.forEach {
                it.onRequestSwitchRole(value)
            }
        }

        override fun onResponseSwitchRole(value: Boolean) {
            callbacks.forEach {
                it.onResponseSwitchRole(value)
            }
        }

        override fun onSwitchRoleWhenShareInApp() {
            callbacks.forEach {
                it.onSwitchRoleWhenShareInApp()
            }
        }

        // When the parser produces an item, the order is fixed: SendDataImpl reacts first, then
        // saveParseData updates local flags, and only then are listeners given the data, so they
        // see the updated state; a new SendDataImpl is built for every item.
        override fun onReceiveString(dataString: String) {
            DataTransferManager.getInstance()
                .parseRemoteData(dataString, object : DataTransferManager.TransferDataCallback {
                    override fun onTransferData(transferData: TransferData) {
                        SendDataImpl(ortcInterface).onReceiveData(transferData)
                        saveParseData(transferData)
                        callbacks.forEach {
                            it.onReceiveData(transferData)
                        }
                    }
                })
        }

        override fun onWaiting() {
            LogUtil.info(TAG, "onWaiting")
            callbacks.forEach {
                it.onWaiting()
            }
        }
    }

    fun handleWaitingTimeOut(reason: TimeOutReason) {
        // Only an OTHER_SIDE_NOT_RESPONSE timeout is dropped, and only while the controller still
        // reports a connection; any other reason, or a lost connection, leads to listener
        // notification and disconnect.
        if (reason == TimeOutReason.OTHER_SIDE_NOT_RESPONSE && ortcInterface.isConnected()) {
            LogUtil.warn(
                TAG,
                "waitingTimeOut for other side not response, but the media channel is valid, ignore it!"
            )
            return
        }
        // Listeners are told on the main thread first, and only then is disconnect() called.
        CoroutineScope(Dispatchers.Main).launch {
            LogUtil.info(TAG, "waitingTimeOut(), reason:${reason}")
            callbacks.forEach {
                it.waitingTimeOut(reason)
            }
            ortcInterface.disconnect()
        }
    }

    @Synchronized
    fun addListener(callback: ConnectCallback) {
        if (!callbacks.contains(callback)) {
            LogUtil.info(TAG, "addWebRTCListenerCallbacks, size:${callbacks.size},callback:$callback")
            callbacks.add(callback)
        }
    }

    @Synchronized
    fun removeListener(callback: ConnectCallback) {
        // Removing a callback that was never added does nothing.
        if (callbacks.contains(callback)) {
            LogUtil.info(TAG, "removeWebRTCListenerCallback, size:${callbacks.size}, callback:$callback")
            callbacks.remove(callback)
        }
    }

    /**
     * Each setter notifies on its own change; e.g. with locked=true and securityPage=true,
     * setLocked(false) moves lockState 1→2, setSecurityPage(false) moves it 2→0, and
     * setLockState(0) is then a no-op, giving two onRemoteScreenLocked posts.
     */
    fun reset() {
        setLocked(false)
        setSecurityPage(false)
        setLockState(0)
    }

    /**
     * Maps each incoming TransferData type to its local effect; types not listed here are only
     * logged.
     */
    fun saveParseData(parseData: TransferData) {
        if (parseData is TransferData.AllowControlData) {
            LogUtil.info(TAG, "saveParseData allowControl=${parseData.allowControl}")
            notifyControlPermissionChange(parseData.allowControl)
        } else if (parseData is TransferData.ScreenLockData) {
            setLocked(parseData.isLocked)
            LogUtil.info(TAG, "saveParseData isLock ${locked}")
        } else if (parseData is TransferData.OperateTraceData) {
            LogUtil.info(TAG, "saveParseData operateTrace=${parseData.operateTrace}")
            notifyOperateTraceChange(parseData.operateTrace)
        } else if (parseData is TransferData.SupportFunctionData) {
            LogUtil.info(TAG, "saveParseData SupportFunctionData ${parseData.supportFunction}")
            notifySupportFunctionChange(parseData.supportFunction)
        } else if (parseData is TransferData.SwitchRoleData) {
            notifySwitchRoleDataChange(parseData.flagSwitchData)
        } else if (parseData is TransferData.SecurityPageData) {
            setSecurityPage(parseData.isSecurityPage)
            LogUtil.info(TAG, "saveParseData, isSecurityPage: ${securityPage}")
        } else if (parseData is TransferData.RetryFunctionData) {
            // The peer's flag is stored first, and then this side's own support flags are sent
            // back to the peer.
            LogUtil.info(TAG, "saveParseData RetryFunctionData ${parseData.supportData}")
            notifySupportFunctionChange(parseData.supportData)
            DataTransferUtils.sendSupportFunctionData()
        } else {
            LogUtil.info(TAG, "saveParseData parseData=${parseData}")
        }
    }

    /**
     * Repeated identical values are ignored, so a duplicate ScreenLockData triggers no
     * recomputation or notification.
     */
    private fun setLocked(newLocked: Boolean) {
        if (newLocked != locked) {
            locked = newLocked
            updateLockStateFromFlags(newLocked, securityPage)
        }
    }

    fun applyMediaParams(value: Int) {
        // The same value is applied to both screen rotation and touch rotation.
        ortcInterface.setScreenRotation(value)
        ortcInterface.setTouchRotation(value)
    }

    /**
     * Recomputes with the current locked flag, so while locked stays true this change leaves
     * lockState at 1.
     */
    private fun setSecurityPage(newSecurityPage: Boolean) {
        if (newSecurityPage != securityPage) {
            securityPage = newSecurityPage
            updateLockStateFromFlags(locked, newSecurityPage)
        }
    }

    /**
     * lockState changes at once on the calling thread, but listeners are posted later with the
     * captured newLockState, so rapid changes reach them in order with each intermediate value.
     */
    private fun setLockState(newLockState: Int) {
        if (newLockState != lockState) {
            LogUtil.info(TAG, "showLockState change, $lockState, $newLockState")
            lockState = newLockState
            CoroutineScope(Dispatchers.Main).launch {
                callbacks.forEach {
                    it.onRemoteScreenLocked(newLockState)
                }
            }
        }
    }

    /**
     * The coroutine posts the render switch to the main thread, so this call returns before any
     * listener runs.
     */
    fun switchRenderMode(isMainRender: Boolean) {
        LogUtil.info(TAG, "switch render. main:${isMainRender}")
        CoroutineScope(Dispatchers.Main).launch {
            callbacks.forEach {
                it.switchRender(isMainRender)
            }
        }
    }

    /**
     * Returns the same value as the lockState getter.
     */
    fun getLockStateValue(): Int {
        return lockState
    }

    /**
     * Called from saveParseData for SwitchRoleData; the flag is passed on without being stored
     * here.
     */
    @VisibleForTesting
    fun notifySwitchRoleDataChange(flag: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            LogUtil.info(TAG, "switchRoleDataChange(), flag:${flag}")
            callbacks.forEach {
                it.onSwitchRoleDataChange(flag)
            }

        }
    }

    fun notifySwitchRoleSuccess() {
        CoroutineScope(Dispatchers.Main).launch {
            LogUtil.info(TAG, "switchRoleSuccess()")
            callbacks.forEach {
                it.onSwitchRoleSuccess()
            }
            // Only lockState is cleared; locked and securityPage keep their values, so a later
            // change to either flag recomputes lockState from them again.
            setLockState(0)
        }
    }

    /**
     * Posts to the main thread; nothing is stored here, and all registered listeners receive who
     * answered.
     */
    fun notifyAnswered(who: WhoAnswered) {
        CoroutineScope(Dispatchers.Main).launch {
            LogUtil.info(TAG, "answer, who:${who}")
            callbacks.forEach {
                it.onAnswered(who)
            }
        }
    }

    /**
     * No permission state is kept in this class; listeners are the only record of allowControl.
     */
    fun notifyControlPermissionChange(allowControl: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            LogUtil.info(TAG, "controlPermissionUpdate(), allowControl:${allowControl}")
            callbacks.forEach {
                it.onControlPermissionChange(allowControl)
            }
        }
    }

    fun notifyNotice(reason: NoticeReason) {
        CoroutineScope(Dispatchers.Main).launch {
            LogUtil.info(TAG, "notice(), reason:${reason}")
            callbacks.forEach {
                it.onNotice(reason)
            }
        }
    }

    fun notifyOperateTraceChange(isOpen: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            LogUtil.info(TAG, "operateTraceChange(), isOpen:${isOpen}")
            callbacks.forEach {
                it.onOperateTraceChange(isOpen)
            }
        }
    }

    /**
     * Like the other notify methods, returns before listeners run; the disconnect happens later
     * inside the same main-thread coroutine.
     */
    fun notifyOtherSideBusying() {
        CoroutineScope(Dispatchers.Main).launch {
            LogUtil.info(TAG, "onOtherSideBusying()")
            callbacks.forEach {
                it.onOtherSideBusying()
            }
            // The busy peer is reported to listeners before the connection is torn down.
            ortcInterface.disconnect()

        }
    }

    fun notifyReceiverExecuteFail() {
        CoroutineScope(Dispatchers.Main).launch {
            LogUtil.warn(TAG, "receiverExecuteFail")
            callbacks.forEach {
                it.onReceiverExecuteFail()
            }
            // Listeners learn of the failure before disconnect() is called.
            ortcInterface.disconnect()

        }
    }

    /**
     * innerListener receives no controller events, so listeners get none of its relays, until this
     * has been called.
     */
    fun registerListener() {
        ortcInterface.addListener(innerListener)
    }

    @VisibleForTesting
    fun updateLockStateFromFlags(isLocked: Boolean, isSecurityPage: Boolean) {
        // 1: locked, 2: security page, 0: normal
        val newLockState = when {
            isLocked -> 1
            isSecurityPage -> 2
            else -> 0
        }
        setLockState(newLockState)
    }

    @VisibleForTesting
    fun notifySupportFunctionChange(supportFlag: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            LogUtil.info(TAG, "supportFunctionChange(), supportFlag:${supportFlag}")
            // The peer's flag is stored in VersionSupporter before listeners are told, so
            // onSupportFunctionChange handlers can already read the new value.
            VersionSupporter.setOtherSideSupportFunctionFlag(supportFlag)
            callbacks.forEach {
                it.onSupportFunctionChange()
            }
        }
    }

    /**
     * Posts onSwitchConfirmed to the main thread without touching lock or role state.
     */
    fun notifySwitchConfirm() {
        CoroutineScope(Dispatchers.Main).launch {
            LogUtil.info(TAG, "switchConfirm()")
            callbacks.forEach {
                it.onSwitchConfirmed()
            }
        }
    }
}
