/*
 * Disconnects, then tells the listener the connection was interrupted, then clears it, so the
 * notice must come before clearing.
 */
package com.oplus.sharescreen.data.ortc

class OnMediaFailed(private val manager: ORTCManagerImpl) {

    suspend operator fun invoke() {
        manager.disconnect()
        manager.assistListener?.onConnectInterrupt()
        manager.assignAssistListener(null)
    }
}
