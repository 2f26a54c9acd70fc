package com.heytap.httpdns

class ConnectResult {
    var socketSucc: Boolean = false
    var tlsSucc: Boolean = false
    var msg: String? = null

    /**
     * Returns every field to its initial value, so result() gives 0 until socketSucc is set again.
     */
    fun reset() {
        socketSucc = false
        tlsSucc = false
        msg = null
    }

    // 2: socket and TLS succeeded, 1: only the socket succeeded, 0: failed
    fun result(): Int {
        return if (socketSucc && tlsSucc) 2 else if (socketSucc) 1 else 0
    }
}
