/*
 * A non-suspending callback that takes an OrtcToken and passes it unchanged to the manager's
 * token-success handler.
 */
package com.oplus.sharescreen.data.ortc

import com.oplus.sharescreen.domain.entities.request.OrtcToken

class OnSignatureErrorSuccess(private val receiver: ORTCManagerImpl) : (OrtcToken) -> Unit {
    override fun invoke(token: OrtcToken) {
        receiver.signErrorForTokenSuccess(token)
    }
}
