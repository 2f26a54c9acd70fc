/*
 * Receives an integer status code, such as a ResultCode value, from status queries.
 */
package com.oplus.sharescreen.sdk

import androidx.annotation.Keep

@Keep
interface StatusCallback {
    fun onStatus(status: Int)
}
