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

/**
 * Holds share state and type plus four independent flags; only shareState changes notify
 * listeners, on a background coroutine.
 */
internal class ConnectStateImpl : ShareStateHolder {

    companion object {
        private const val TAG = "ConnectStateImpl"
    }

    private var shareState: ShareState = ShareState.NONE
    private var shareType: ShareType = ShareType.UNKNOWN
    /**
     * Volatile because isActive may be read from threads other than the one calling setConnected.
     */
    @Volatile
    private var fromSdk: Boolean = false
    private var transitioning = false
    private var waiting = false
    private var ready = false

    /**
     * Copy-on-write, so listeners added or removed during dispatch do not disturb an iteration
     * already running.
     */
    private val stateListeners = CopyOnWriteArrayList<ValueListener<ShareState>>()

    override fun setShareState(state: ShareState) {
        LogUtil.loggingAlways(TAG,"shareState new $state old $shareState")
        // Every call clears the isEnabled flag, even when the state is unchanged.
        setEnabled(false)
        if (shareState != state) {
            shareState = state
            // Listeners are notified asynchronously with the state current at dispatch time
            CoroutineScope(Dispatchers.Default).launch {
                stateListeners.forEach {
                    it.onChange(shareState)
                }
            }
        }
        // Only WAITING keeps the isConnected flag; any other state clears it.
        if (state != ShareState.WAITING) {
            setReady(false)
        }
    }

    override val isActive: Boolean
        get() {
            LogUtil.logTrace(TAG, "isFromSdk get() $fromSdk")
            return fromSdk
        }

    override fun getShareState(): ShareState {
        return shareState
    }

    override fun getShareType(): ShareType {
        return shareType
    }

    override fun setShareType(type: ShareType) {
        LogUtil.loggingAlways(TAG,"shareType new $type old $shareType")
        // Type changes never notify listeners.
        if (shareType != type) {
            shareType = type
        }
    }

    override fun addShareStateListener(listener: ValueListener<ShareState>) = with(stateListeners) {
        LogUtil.logTrace(TAG, "addShareStateChangeListener() $size, $listener, $this")
        // Duplicates are ignored, so each listener gets one callback per change.
        if (!this.contains(listener)) {
            add(listener)
        }
    }

    override fun removeShareStateListener(listener: ValueListener<ShareState>) {
        stateListeners.remove(listener)
    }

    /**
     * Backed by the flag written through setReady, not by shareState.
     */
    override fun isConnected(): Boolean {
        return waiting
    }

    override fun setConnected(isFromSdk: Boolean) {
        LogUtil.loggingAlways(TAG,"isFromSdk set() new=$isFromSdk old=$fromSdk")
        this.fromSdk = isFromSdk
    }

    override fun isEnabled(): Boolean {
        return transitioning
    }

    override fun setEnabled(transitioning: Boolean) {
        this.transitioning = transitioning
    }

    override fun isVisible(): Boolean {
        return shareState.isConnected
    }

    override fun setVisible(visible: Boolean) {
        ready = visible
    }

    override fun isReady(): Boolean {
        return shareType.isReceiver()
    }

    override fun setReady(ready: Boolean) {
        waiting = ready
    }

    override fun isPaused(): Boolean {
        return shareType.isMediaViewer()
    }

    /**
     * Backed by the flag written through setVisible.
     */
    override fun isMuted(): Boolean {
        return ready
    }

    override fun isSharing(): Boolean {
        return shareType.isInitiator()
    }

    override fun isFinished(): Boolean {
        return shareType.isMediaProjector()
    }
}
