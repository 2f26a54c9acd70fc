package connect

/**
 * Role-request callback of the incoming screen; a token error reaches it as onRequestTokenError.
 */
interface WebRtcCallback : SwitchCallback {
    fun onRequestTokenError()

    override fun onTokenError() {
        onRequestTokenError()
    }
}
