/*
 * Handled like a remote disconnect: disconnect, notify the listener of the disconnection, then
 * clear the listener.
 */
package com.oplus.sharescreen.data.ortc

class OnSystemShareScreenStopped(private val manager: ORTCManagerImpl) {

    suspend operator fun invoke() {
        manager.disconnect()
        manager.assistListener?.onDisconnected()
        manager.assignAssistListener(null)
    }
}
