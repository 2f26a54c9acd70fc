package com.oplus.sharescreen.data.ortc

class OnWSRemoteLost(private val manager: ORTCManagerImpl) {

    suspend operator fun invoke() {
        // This only notifies, with no disconnect call or listener reset as in the disconnect
        // handlers.
        manager.assistListener?.onRemoteLost()
    }
}
