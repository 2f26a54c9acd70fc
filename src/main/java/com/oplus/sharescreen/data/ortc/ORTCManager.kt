package com.oplus.sharescreen.data.ortc

import app.connect.ShareController
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import com.oplus.sharescreen.domain.entities.state.connect.NoticeReason
import org.koin.core.component.KoinComponent

/**
 * Base of the share controller backed by the ORTC engines: creates the engine (fetching or
 * refreshing its token first), passes notices on and ends the session with a reason.
 */
abstract class ORTCManager : ShareController, KoinComponent {

    abstract fun createEngine(isReconnect: Boolean)

    abstract fun notice(noticeReason: NoticeReason)

    abstract fun hangUp(reason: HangupReason)
}
