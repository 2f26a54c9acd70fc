/*
 * Disconnects, reports the disconnection to the assist listener, then detaches it, so the notice
 * must come before detaching.
 */
package com.oplus.sharescreen.data.ortc

class OnRemoteDisConnected(private val manager: ORTCManagerImpl) {

    suspend operator fun invoke() {
        manager.disconnect()
        manager.assistListener?.onDisconnected()
        manager.assignAssistListener(null)
    }
}
