package com.oplus.sharescreen.data.ortc.assistance

/**
 * One assistance engine as the ORTC manager drives it: the controller calls plus sending a
 * string to the peer.
 */
interface IAssistance : AssistanceController {

    /**
     * Sends a data string to the peer.
     */
    fun sendData(data: String) {}
}
