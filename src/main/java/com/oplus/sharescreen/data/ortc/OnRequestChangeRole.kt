/*
 * Passes the role-switch request flag unchanged to the assist listener, when one is set.
 */
package com.oplus.sharescreen.data.ortc

class OnRequestChangeRole(
    private val manager: ORTCManagerImpl,
    private val requestRole: Boolean
) {

    suspend operator fun invoke() {
        manager.assistListener?.onRequestSwitchRole(requestRole)
    }
}
