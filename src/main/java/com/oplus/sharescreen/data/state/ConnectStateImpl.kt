/*
 * Holds share-screen session state in memory: a current ShareState, a ShareType and several
 * boolean flags, all exposed through ShareStateHolder properties. Setting shareState clears the
 * isEnabled flag and stores the new value. Only when the value changed does it notify registered
 * listeners on a Default-dispatcher coroutine. Any value other than WAITING also clears the flag
 * that isConnected returns. isReady, isPaused, isSharing, isFinished and the isVisible getter are
 * computed from type or state through extension functions. Some properties read one field but
 * write another, so reading a property back does not return what was just written to it.
 */
package com.oplus.sharescreen.data.state

import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ValueListener
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import com.oplus.sharescreen.domain.entities.state.share.isConnected
import com.oplus.sharescreen.domain.entities.state.share.isInitiator
import com.oplus.sharescreen.domain.entities.state.share.isMediaProjector
import com.oplus.sharescreen.domain.entities.state.share.isMediaViewer
import com.oplus.sharescreen.domain.entities.state.share.isReceiver
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import share.ShareStateHolder

internal class ConnectStateImpl : ShareStateHolder {

    companion object {
        private const val TAG = "ConnectStateImpl"
    }

    /**
     * Written only by the shareState setter; starts at NONE.
     */
    private var state: ShareState = ShareState.NONE
    private var type: ShareType = ShareType.UNKNOWN
    @Volatile
    private var fromSdk: Boolean = false
    /**
     * Read by isEnabled and reset to false on every shareState assignment.
     */
    private var transitioning = false
    /**
     * Set by setReady and returned by the isConnected getter; cleared whenever shareState is
     * assigned anything but WAITING.
     */
    private var waiting = false
    /**
     * Written by both the isVisible and isMuted setters, but only isMuted reads it.
     */
    private var ready = false

    /**
     * Copy-on-write lets the notifying coroutine iterate a snapshot while listeners are added or
     * removed on other threads.
     */
    private val stateListeners = CopyOnWriteArrayList<ValueListener<ShareState>>()

    override var shareState: ShareState
        get() = state
        set(state) {
            LogUtil.loggingAlways(TAG,"shareState new $state old ${this.state}")
            // Runs on every assignment, even when the new state equals the old one.
            isEnabled = false
            if (this.state != state) {
                this.state = state
                // Listeners are notified asynchronously with the state current at dispatch time
                CoroutineScope(Dispatchers.Default).launch {
                    // Each change launches its own coroutine, and each reads the field when it
                    // runs, so two quick changes A then B can both deliver B.
                    stateListeners.forEach {
                        it.onChange(this@ConnectStateImpl.state)
                    }
                }
            }
            // Runs even when the state is unchanged; for example, assigning NONE clears the
            // waiting flag, while assigning WAITING leaves it as it was.
            if (state != ShareState.WAITING) {
                setReady(false)
            }
        }

    override val isActive: Boolean
        get() {
            // Reports the value last passed to the isConnected setter.
            LogUtil.logTrace(TAG, "isFromSdk get() $fromSdk")
            return fromSdk
        }

    override var shareType: ShareType
        get() = type
        set(type) {
            LogUtil.loggingAlways(TAG,"shareType new $type old ${this.type}")
            // Only skips a redundant write; type changes notify no listener.
            if (this.type != type) {
                this.type = type
            }
        }

    /**
     * A listener already present (by equals) is not added again, so adding it twice still gives
     * one notification per change.
     */
    override fun addShareStateListener(listener: ValueListener<ShareState>) = with(stateListeners) {
        LogUtil.logTrace(TAG, "addShareStateChangeListener() $size, $listener, $this")
        if (!this.contains(listener)) {
            add(listener)
        }
    }

    override fun removeShareStateListener(listener: ValueListener<ShareState>) {
        stateListeners.remove(listener)
    }

    /**
     * The getter returns the flag set by setReady; the setter stores the flag that isActive reads.
     */
    override var isConnected: Boolean
        get() = waiting
        set(isFromSdk) {
            LogUtil.loggingAlways(TAG,"isFromSdk set() new=$isFromSdk old=$fromSdk")
            this.fromSdk = isFromSdk
        }

    override var isEnabled: Boolean
        get() = transitioning
        set(transitioning) {
            this.transitioning = transitioning
        }

    /**
     * The getter depends only on state; the setter writes the flag that isMuted returns.
     */
    override var isVisible: Boolean
        get() = state.isConnected()
        set(visible) {
            ready = visible
        }

    override val isReady: Boolean
        get() = type.isReceiver()

    /**
     * Called with false by the shareState setter for every state except WAITING.
     */
    override fun setReady(ready: Boolean) {
        waiting = ready
    }

    override val isPaused: Boolean
        get() = type.isMediaViewer()

    /**
     * Backed by the flag written through isVisible.
     */
    override var isMuted: Boolean
        get() = ready
        set(muted) {
            ready = muted
        }

    override val isSharing: Boolean
        get() = type.isInitiator()

    override val isFinished: Boolean
        get() = type.isMediaProjector()
}
