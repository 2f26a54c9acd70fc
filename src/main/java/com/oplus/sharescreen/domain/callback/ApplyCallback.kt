package com.oplus.sharescreen.domain.callback

/**
 * Result of an assistance apply: onSuccess once the server took it, onFail with the server's code.
 */
interface ApplyCallback {
    fun onSuccess()

    fun onFail(code: Int)
}
