/*
 * Turns precise call-state callbacks from the com.oplus.compat telephony listener into
 * CallStateHandler events. Each non-null update is copied into a LocalPreciseCallState and passed
 * to dispatchCallState. Two private ints hold state values that the handler writes through
 * foregroundState and setBackgroundState and reads back through foregroundState and ringingState.
 */
package com.coloros.sharescreen.statemanager.phonestate

import androidx.annotation.VisibleForTesting
import com.oplus.compat.telephony.PhoneStateListenerNative
import com.oplus.compat.telephony.PreciseCallStateNative

internal class InfoStateListenerR : PhoneStateListenerNative(), CallStateHandler {

    override val tag: String = "InfoStateListenerR"

    private var screenCharacter = 0

    private var callState= 0

    override fun onPreciseCallStateChanged(preciseCallState: PreciseCallStateNative?) {
        // A null update is dropped without dispatch. Only the ringing, foreground and background
        // fields are copied into the local type, so later handling does not depend on the platform
        // class.
        preciseCallState?.also { newState ->
            dispatchCallState(
                LocalPreciseCallState(
                    ringingCallState = newState.ringingCallState,
                    foregroundCallState = newState.foregroundCallState,
                    backgroundCallState = newState.backgroundCallState
                )
            )
        }
    }

    /**
     * Both isSpeaking and isSpeakingState return the CallStateHandler default result unchanged and
     * only widen visibility for tests.
     */
    @get:VisibleForTesting
    override val isSpeaking: Boolean
        get() = super<CallStateHandler>.isSpeaking

    override var foregroundState: Int
        get() = callState
        set(state) {
            callState = state
        }

    override fun setBackgroundState(state: Int) {
        screenCharacter = state
    }

    /**
     * Left empty, so nothing extra runs after a dispatched update.
     */
    override fun onStateUpdated() {
    }

    @VisibleForTesting
    override fun isSpeakingState(state: Int): Boolean {
        return super<CallStateHandler>.isSpeakingState(state)
    }

    override val ringingState: Int
        get() = screenCharacter

}
