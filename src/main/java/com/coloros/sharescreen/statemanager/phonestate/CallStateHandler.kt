/*
 * Defines a call-state tracker whose implementations store the foreground and background states
 * and expose a ringing state. dispatchCallState writes a new precise state into them and raises
 * THIS_SIDE_CALL_STATE_CHANGED on the StateManager only when the derived speaking flag flips. A
 * call counts as ongoing when the foreground or ringing state equals the active, waiting or
 * holding value from PreciseCallStateWrapper.
 */
package com.coloros.sharescreen.statemanager.phonestate

import android.telephony.TelephonyManager
import androidx.annotation.VisibleForTesting
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.statemanager.StateManager
import com.oplus.sharescreen.domain.entities.state.connect.NoticeReason

/**
 * 处理通话状态。
 */
interface CallStateHandler {

    /**
     * 通话状态处理器标识。
     */
    val tag: String

    /**
     * 是否正在通话。
     */
    @get:VisibleForTesting
    val isSpeaking: Boolean
        get() {
            LogUtils.info(tag, "getSpeakingState() $foregroundState, $ringingState")
            // Recomputed and logged on every read; the background state is not consulted.
            return isSpeakingState(foregroundState) || isSpeakingState(ringingState)
        }

    /**
     * 获取响铃状态。
     */
    val ringingState: Int

    /**
     * 前台通话状态。
     */
    var foregroundState: Int

    /**
     * 设置后台通话状态。
     */
    fun setBackgroundState(state: Int)

    /**
     * 电话通话状态更新后调用。
     */
    fun onStateUpdated()

    /**
     * 是否正在通话状态中。
     */
    @VisibleForTesting
    fun isSpeakingState(state: Int) =
          state == PreciseCallStateWrapper.activeState ||
          state == PreciseCallStateWrapper.waitingState ||
          state == PreciseCallStateWrapper.holdingState

    /**
     * 清除通话状态。
     */
    fun clearInfoState() {
        LogUtils.info(tag, "clear info state")
        // Resets both stored states without sending any notice.
        foregroundState = TelephonyManager.CALL_STATE_IDLE
        setBackgroundState(TelephonyManager.CALL_STATE_IDLE)
    }

    /**
     * 派发通话状态事件。
     */
    fun dispatchCallState(state: LocalPreciseCallState?) {
        // Read before the update so that the comparison below sees the old value; for example,
        // foreground going from idle to the active value flips false to true and sends one notice.
        val lastSpeakingState = isSpeaking
        LogUtils.info(
            tag, "on info state changed: " +
                "${state?.ringingCallState}, ${state?.foregroundCallState}, ${state?.backgroundCallState}," +
                " lastSpeakingState=$lastSpeakingState"
        )
        // A null state leaves both fields unchanged, so then only a change in ringingState could
        // trigger a notice.
        state?.let {
            foregroundState = it.foregroundCallState
        }
        state?.let {
            setBackgroundState(it.backgroundCallState)
        }

        // 状态发生变化，则发送变更事件。
        if (isSpeaking != lastSpeakingState) {
            StateManager.getInstance().onNotice(NoticeReason.THIS_SIDE_CALL_STATE_CHANGED)
        }
    }

}
