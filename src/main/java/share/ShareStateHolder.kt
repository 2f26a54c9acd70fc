/*
 * Declares the share state that implementers expose: listeners for ShareState changes, read-only
 * and writable status flags, and the current state and type. Readiness is set through setReady
 * rather than through a property setter.
 */
package share

import com.coloros.sharescreen.common.utils.ValueListener
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import com.oplus.sharescreen.domain.entities.state.share.ShareType

interface ShareStateHolder {


    fun addShareStateListener(listener: ValueListener<ShareState>)

    fun removeShareStateListener(listener: ValueListener<ShareState>)

    val isSharing: Boolean

    val isFinished: Boolean

    val isReady: Boolean

    var isConnected: Boolean

    var isVisible: Boolean

    val isPaused: Boolean

    val isActive: Boolean

    var isEnabled: Boolean

    var isMuted: Boolean

    var shareState: ShareState

    var shareType: ShareType

    fun setReady(ready: Boolean)
}
