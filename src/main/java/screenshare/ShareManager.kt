package screenshare

import app.connect.ShareController
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import com.oplus.sharescreen.domain.entities.state.share.ShareType
import share.ShareStateHolder

/**
 * The share session as StateManager sees it: whether one is active, and putting its state back.
 */
class ShareManager(private val shareState: ShareStateHolder, private val controller: ShareController) {

    fun isActive(): Boolean = shareState.isActive

    /**
     * Run as a session service starts: the state returns to NONE. The share type, set by the screen
     * that started the session, is kept, and so is the engine that screen has already started.
     */
    fun reset() {
        shareState.shareState = ShareState.NONE
    }

    /**
     * Clears the share state and type without touching the engine.
     */
    fun clear() {
        shareState.shareState = ShareState.NONE
        shareState.shareType = ShareType.UNKNOWN
    }
}
