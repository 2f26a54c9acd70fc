/*
 * Reports a media disconnect to the assist listener as reconnecting, if one is set.
 */
package com.oplus.sharescreen.data.ortc

class OnMediaDisConnected(private val manager: ORTCManagerImpl) {

    suspend operator fun invoke() {
        manager.assistListener?.onReconnecting()
    }
}
