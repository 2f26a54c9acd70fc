/*
 * A non-suspending (Int, String) callback that forwards the code and message to the manager's
 * token-failure handler.
 */
package com.oplus.sharescreen.data.ortc

class OnSignatureErrorFailed(private val receiver: ORTCManagerImpl) : (Int, String) -> Unit {
    override fun invoke(code: Int, message: String) {
        receiver.signErrorForTokenFailed(code, message)
    }
}
