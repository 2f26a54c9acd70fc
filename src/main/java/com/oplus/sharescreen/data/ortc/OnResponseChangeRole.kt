/*
 * Passes the allowed flag of a role-switch response to the assist listener, if one is set.
 */
package com.oplus.sharescreen.data.ortc

class OnResponseChangeRole(
    private val manager: ORTCManagerImpl,
    private val allowed: Boolean
) {

    suspend operator fun invoke() {
        manager.assistListener?.onResponseSwitchRole(allowed)
    }
}
