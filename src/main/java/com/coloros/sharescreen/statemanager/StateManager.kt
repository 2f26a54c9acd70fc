/*
 * Gathers the screen-share state pieces behind one lazily built, synchronized singleton. The
 * injected share-state holder and controller are passed into ORTCState, ShareManager,
 * PhoneStateManager and a lazily created RotationManager, and nearly every public method forwards
 * to one of these. Phone listening depends on the VersionSupporter check: it uses precise call
 * state and the state handler when that check passes, and plain call state otherwise. Watching
 * started by onRotate routes rotation changes back through onRotationChanged into ORTCState media
 * parameters.
 */
package com.coloros.sharescreen.statemanager

import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.statemanager.datatransfer.VersionSupporter
import com.coloros.sharescreen.statemanager.ortcstate.ORTCState
import com.coloros.sharescreen.statemanager.phonestate.PhoneStateManager
import com.coloros.sharescreen.statemanager.tile.ShareScreenTileExt
import com.oplus.sharescreen.domain.entities.state.connect.NoticeReason
import com.oplus.sharescreen.domain.entities.state.connect.TimeOutReason
import com.oplus.sharescreen.domain.entities.state.connect.WhoAnswered
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import app.connect.ConnectCallback
import app.connect.ShareController
import rotation.RotationManager
import screenshare.ShareManager
import share.ShareStateHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 *
 * description: 状态管理
 */
class StateManager : KoinComponent, RotationManager.RotationListener {

    var resetting = false

    var busy = false

    val shareState: ShareStateHolder by inject()
    val callbackManager: ShareController by inject()
    /**
     * Built during construction, after shareState and callbackManager are declared. Reading those
     * properties here resolves their Koin injections, so Koin must already be started before
     * getInstance is first called.
     */
    var ortcState = ORTCState(shareState, callbackManager)
    var shareManager = ShareManager(shareState, callbackManager)
    /**
     * Created only on first use by onRotate or setRotation, so RotationManager is never built
     * unless rotation watching is asked for.
     */
    private val rotationManager by lazy { RotationManager(callbackManager) }

    var phoneStateManager = PhoneStateManager(callbackManager)
    val tileExt = ShareScreenTileExt()

    fun getOrtcStatus() = ortcState.lockState

    fun isShareActive() = shareManager.isActive()

    /**
     * On precise-call-state versions, the handler's info state is cleared before listening starts.
     * restorePhoneState mirrors this with the matching stop calls.
     */
    fun refreshPhoneState() {
        if (VersionSupporter.isSupportPreciseCallState) {
            phoneStateManager.stateHandler.clearInfoState()
            phoneStateManager.startPhoneListen()
        } else {
            phoneStateManager.startCallStateListen()
        }
    }

    /**
     * Pairs with resetOrtcState: the ORTCState listener and the tile listener started here are
     * torn down or stopped there.
     */
    fun initOrtcState() {
        LogUtil.logDebug(StateManager.TAG, "initORTCState")
        ortcState.registerListener()
        tileExt.startListen()
    }

    /**
     * This and isPhoneNotSharing depend on opposite VersionSupporter results, so on a given
     * version at most one of them can return true.
     */
    fun isPhoneSharing(): Boolean {
        return VersionSupporter.isSupportPreciseCallState && phoneStateManager.stateHandler.isSpeaking
    }

    fun restorePhoneState() {
        if (VersionSupporter.isSupportPreciseCallState) {
            phoneStateManager.stateHandler.clearInfoState()
            phoneStateManager.stopPhoneListen()
        } else {
            phoneStateManager.stopCallStateListen()
        }
    }

    /**
     * Sets the share state to NONE before ORTCState is reset. It then clears the resetting flag
     * and stops the tile listener that initOrtcState started.
     */
    fun resetOrtcState() {
        LogUtil.logWarn(StateManager.TAG, "resetORTCState old shareType:${shareState.shareType}")
        shareState.shareState = ShareState.NONE
        ortcState.reset()
        resetting = false
        tileExt.stopListen()
    }


    fun resetShare() {
        shareManager.reset()
    }

    fun resetShareState() {
        shareManager.clear()
    }

    fun stopOrtcSharing() {
        ortcState.notifySwitchConfirm()
    }

    fun setOrtcFlag(flag: Boolean) {
        ortcState.switchRenderMode(flag)
    }

    fun clearOrtcState() {
        ortcState.notifySwitchRoleSuccess()
    }

    /**
     * Despite its name, this removes the rotation watcher for minVal that onRotate registered.
     */
    fun setRotation(minVal: Int = 0) {
        rotationManager.removeWatcher(minVal)
    }

    fun onTimeOut(reason: TimeOutReason) {
        ortcState.handleWaitingTimeOut(reason)
    }

    /**
     * Listeners added here stay registered in ORTCState until removeCallback is called with the
     * same callback.
     */
    fun setCallback(callback: ConnectCallback) {
        ortcState.addListener(callback)
    }

    fun onAnswered(who: WhoAnswered) {
        ortcState.notifyAnswered(who)
    }

    fun isPhoneNotSharing(): Boolean {
        return !VersionSupporter.isSupportPreciseCallState && phoneStateManager.isOffhook()
    }

    fun setOrtcRunning(running: Boolean) {
        ortcState.notifyControlPermissionChange(running)
    }

    /**
     * Receives rotation changes because onRotate registers this instance as the watcher, and
     * passes each rotation on to ORTCState media parameters.
     */
    override fun onRotationChanged(rotation: Int) {
        ortcState.applyMediaParams(rotation)
    }

    fun onNotice(reason: NoticeReason) {
        ortcState.notifyNotice(reason)
    }

    fun stopOrtc() {
        ortcState.notifyOtherSideBusying()
    }

    fun pauseOrtc() {
        ortcState.notifyReceiverExecuteFail()
    }

    fun onRotate(minValue: Int = 0) {
        rotationManager.registerWatcher(this, minValue)
    }

    fun removeCallback(callback: ConnectCallback) {
        ortcState.removeListener(callback)
    }

    companion object {
        private const val TAG = "StateManager"

        /**
         * The SYNCHRONIZED mode makes concurrent first calls to getInstance share a single
         * StateManager.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            StateManager()
        }

        fun getInstance(): StateManager = instanceLazy.value
    }
}
