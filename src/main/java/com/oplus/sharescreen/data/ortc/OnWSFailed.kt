/*
 * Maps this failure to the assist listener's onReEnteringRoom callback, if a listener is set.
 */
package com.oplus.sharescreen.data.ortc

class OnWSFailed(private val manager: ORTCManagerImpl) {

    suspend operator fun invoke() {
        manager.assistListener?.onReEnteringRoom()
    }
}
