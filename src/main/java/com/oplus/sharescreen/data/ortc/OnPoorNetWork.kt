/*
 * Forwards a poor-network notice to the assist listener, if one is set.
 */
package com.oplus.sharescreen.data.ortc

class OnPoorNetWork(private val manager: ORTCManagerImpl) {

    suspend operator fun invoke() {
        manager.assistListener?.onPoorNetwork()
    }
}
