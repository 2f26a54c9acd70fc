/*
 * Forwards a successful reconnect to the assist listener's sync callback, if one is set.
 */
package com.oplus.sharescreen.data.ortc

class OnReConnectSuccessSync(private val manager: ORTCManagerImpl) {

    suspend operator fun invoke() {
        manager.assistListener?.onReconnectSuccessSync()
    }
}
